/*
 * Fetches the extra details of one contact in one menu. Both ids come from the starting intent,
 * and the details go to ContactDetailGetProcessor under the same ids.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.ContactApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.ContactDetailGetProcessor;

public class ContactDetailsGetJob extends JsonApiJob2<ContactApiResponses.ContactDetailsGetResponse> {

	public static final String JOB_CALLBACK = "api.ContactDetailsGetJob.JOB_CALLBACK";
	
	int menuId;
	int objectId;
	
	public ContactDetailsGetJob(ServiceJob.ServiceJobManager service, int startId, Intent intent) {
		super(service, startId, intent);

		// Read once here; missing extras become -1, which ends up in the path as
		// "menu/-1/contact/-1".
		menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
		objectId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
	}

	@Override
	protected String getPath() {
		// Example: menu 4 and item 12 give "menu/4/contact/12".
		return "menu/" + menuId + "/contact/" + objectId;
	}

	@Override
	protected TypeReference<ContactApiResponses.ContactDetailsGetResponse> getTypeReference() {
		return new TypeReference<ContactApiResponses.ContactDetailsGetResponse>(){};
	}

	@Override
	protected Intent handleResponse(ContactApiResponses.ContactDetailsGetResponse response) {
		ContactDetailGetProcessor processor = DataProcessorHolder.getInstance().get(ContactDetailGetProcessor.class);
		// The ids used to build the path also key the stored details, so results match the
		// request.
		processor.processExtrasDetails(menuId, objectId, response.getExtrasObject());
		return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
	}
}
