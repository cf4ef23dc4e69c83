package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.ErrorCallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.UnreadProvider;

import java.util.Collections;

/**
 * Provider for unread items: fires the search job with the unread flag (SearchProcessor routes
 * those results to this provider) and the mark all as read job.
 */
public class UnreadProviderImpl extends BaseProvider implements UnreadProvider {

    /**
     * The search callback also carries the plain searches, so only errors of unread searches are
     * forwarded, together with the mark all as read errors.
     */
    CallbackReceiver mUnreadJobCallback = new ErrorCallbackReceiver() {
        @Override
        public void onError(Intent intent, IncrowdException error) {
            if (false == SearchProviderImpl.SEARCH_JOB_CALLBACK.equals(intent.getAction())
                    || intent.getBooleanExtra(SearchProviderImpl.EXTRA_UNREAD_FLAG, false)) {
                onUpdateError(UnreadProviderImpl.this, error);
            }
        }
    };

    @Override
    public void start(Context c) {
        super.start(c);

        IntentFilter unreadJobFilter = new IntentFilter();
        unreadJobFilter.addAction(SearchProviderImpl.SEARCH_JOB_CALLBACK);
        unreadJobFilter.addAction("api.MarkAllAsReadJob.JOB_CALLBACK");
        mUnreadJobCallback.register(c, unreadJobFilter);
    }

    @Override
    public void stop() {
        mUnreadJobCallback.unregister(getContext());

        super.stop();
    }

    /**
     * Unread items of all menus.
     */
    @Override
    public String load() {
        if (isStarted()) {
            return SearchProviderImpl.fireSearch(getContext(), null, 0, null, null, true);
        }
        return null;
    }

    /**
     * Unread items of the given menu.
     */
    @Override
    public String load(int parentMenuId) {
        if (isStarted()) {
            return SearchProviderImpl.fireSearch(getContext(), null, 0, null, Collections.singletonList(parentMenuId), true);
        }
        return null;
    }

    @Override
    public String markAllAsRead() {
        if (isStarted()) {
            return APIServiceHelper.markAllAsRead(getContext());
        }
        return null;
    }
}
