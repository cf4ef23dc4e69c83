/*
 * Syncs the contacts of one menu. The query asks for every contact on a first sync, or only for
 * those modified since the newest locally stored contact. The returned list then goes to
 * ContactGetProcessor for that menu.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.DateUtils;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.ContactApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.db.ContactFetchRequests;
import com.fendevo.android.core.dataproviders.processor.ContactGetProcessor;
import com.fendevo.android.core.model.Contact;

public class ContactGetJob extends JsonApiJob2<ContactApiResponses.ContactGetResponse> {

	public static final String JOB_CALLBACK = "api.ContactGetJob.JOB_CALLBACK";
	
	public ContactGetJob(ServiceJob.ServiceJobManager service, int startId,Intent intent) {
		super(service, startId, intent);
	}

	@Override
	protected String getPath() {
		// Menu id 3 gives "menu/3/contact"; a missing id gives "menu/-1/contact".
		return "menu/"+ getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1) + "/contact";
	}
	
	@Override
	protected String getOptions() {
		// Looks up the locally stored contact with the latest modification for this menu; with
		// none found, contact is null.
		Contact contact = CollectionUtils.first(ContactFetchRequests.getLastModifiedContactForMenu(
				getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1), getStorage()).fetch());

		// With no stored contact, the full list is requested with count=-1.
		String option = "count=-1";
		
		if(contact != null) {
			String date = DateUtils.stringFromDate(contact.getModifiedDate(), DateUtils.FORMAT_ISO8601);
			// a '+' in the date must be URL-encoded
			date = date.replaceAll("[\\+]", "%2B");
			// Example: an offset of "+01:00" in the formatted date is sent as "%2B01:00".
			option = "modified_since=" + date;
		}
		
		return option;
	}

	@Override
	protected TypeReference<ContactApiResponses.ContactGetResponse> getTypeReference() {
		return new TypeReference<ContactApiResponses.ContactGetResponse>(){};
	}

	@Override
	protected Intent handleResponse(ContactApiResponses.ContactGetResponse response) {
		// Read again from the intent so the processor stores the list under the same menu as the
		// request path.
		int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
		ContactGetProcessor processor = DataProcessorHolder.getInstance().get(ContactGetProcessor.class);
		processor.processExtras(menuId, response.getList());
		return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
	}
}
