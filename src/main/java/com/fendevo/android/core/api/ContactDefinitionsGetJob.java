/*
 * Fetches the user-extras definitions for the current session's whitelabel. It hands them to the
 * shared ContactDefinitionGetProcessor and then reports Ok.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.ContactApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.ContactDefinitionGetProcessor;

public class ContactDefinitionsGetJob extends JsonApiJob2<ContactApiResponses.ContactDefinitionGetResponse> {

	public static final String JOB_CALLBACK = "api.ContactDefinitionsGetJob.JOB_CALLBACK";
	
	public ContactDefinitionsGetJob(ServiceJob.ServiceJobManager service, int startId, Intent intent) {
		super(service, startId, intent);
	}

	@Override
	protected String getPath() {
		// Needs a current session; a whitelabel id of 7 gives the path
		// "whitelabel/7/user-extras-definition".
		int whiteLabelId = LibraryApp.getCurrent().getCurrentSession().getWhitelabelId();
		return "whitelabel/" + whiteLabelId + "/user-extras-definition";
	}
	
	@Override
	protected TypeReference<ContactApiResponses.ContactDefinitionGetResponse> getTypeReference() {
		// The anonymous subclass keeps the full generic type available at runtime for Jackson.
		return new TypeReference<ContactApiResponses.ContactDefinitionGetResponse>(){};
	}

	@Override
	protected Intent handleResponse(ContactApiResponses.ContactDefinitionGetResponse response) {
		ContactDefinitionGetProcessor processor = DataProcessorHolder.getInstance().get(ContactDefinitionGetProcessor.class);
		processor.processDefinitions(response.getDefinitions());
		// Like the error intents in ApiJob2, the Ok intent is built from the job's starting
		// intent.
		return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
	}
}
