/*
 * Contact data provider. Its load methods ask the API helper to start a download job and return
 * the helper's result string. Its get methods read stored contacts through BaseProvider's
 * asynchronous fetches. While the provider is started, a receiver listens for the three contact
 * job callback actions and forwards any job error to the update listeners.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.ErrorCallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.db.ContactFetchRequests;
import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.ContactDefinition;

import java.util.List;

public class ContactProviderImpl extends BaseProvider implements ContactProvider {
    /**
     * Errors from any contact job broadcast are reported with this provider as the source.
     */
    CallbackReceiver mContactJobCallback = new ErrorCallbackReceiver() {
        @Override
        public void onError(Intent intent, IncrowdException exception) {
            onUpdateError(ContactProviderImpl.this, exception);
        }
    };

    @Override
    public void start(Context context) {
        super.start(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("api.ContactGetJob.JOB_CALLBACK");
        filter.addAction("api.ContactDetailsGetJob.JOB_CALLBACK");
        filter.addAction("api.ContactDefinitionsGetJob.JOB_CALLBACK");
        mContactJobCallback.register(context, filter);
    }

    @Override
    public void stop() {
        // Unregistering must come before super.stop, because super.stop sets the context that
        // unregister reads to null.
        mContactJobCallback.unregister(getContext());
        super.stop();
    }

    @Override
    public String loadForMenu(Integer menuId) {
        // Before start, or after stop, no job is started and null is returned in place of the
        // helper's result.
        if (isStarted())
            return APIServiceHelper.updateContactsForMenu(getContext(), menuId);
        else
            return null;
    }

    @Override
    public String loadExtrasObject(Integer contactId, Integer menuId) {
        if (isStarted())
            return APIServiceHelper.updateContactDetails(getContext(), contactId, menuId);
        else
            return null;
    }

    @Override
    public String loadExtrasDefinitions() {
        if (isStarted())
            return APIServiceHelper.updateContactsDetailDefinitions(getContext());
        else
            return null;
    }

    @Override
    public void get(Integer contactId, final Callback<Contact> callback) {
        // The list callback is adapted to a single-contact callback by passing on the first
        // result. Errors pass through unchanged.
        startAsyncFetch(ContactFetchRequests.getContact(contactId, getStorage()), new Callback<List<Contact>>() {
            @Override
            public void onSuccess(List<Contact> result) {
                callback.onSuccess(CollectionUtils.first(result));
            }

            @Override
            public void onError(IncrowdException error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void getForMenu(Integer menuId, Callback<List<Contact>> callback) {
        // The list from the fetch is delivered to the caller's callback as is, with no adaptation.
        startAsyncFetch(ContactFetchRequests.getContactsForMenu(menuId, getStorage()), callback);
    }

    @Override
    public void searchInMenu(Integer menuId, String term, Callback<List<Contact>> callback) {
        startAsyncFetch(ContactFetchRequests.searchContactsInMenu(menuId, term, getStorage()), callback);
    }

    @Override
    public void getExtrasDefinitions(Callback<List<ContactDefinition>> callback) {
        startAsyncFetch(ContactFetchRequests.getContactDefinitions(getStorage()), callback);
    }
}
