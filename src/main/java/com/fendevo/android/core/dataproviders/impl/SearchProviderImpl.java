package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.welvodex.incrowd.android.framework.services.api.APIService;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.ErrorCallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.SearchProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provider for the search: fires the search job with the model and menu filters; SearchProcessor
 * hands the results to the listeners.
 */
public class SearchProviderImpl extends BaseProvider implements SearchProvider {

    static final String SEARCH_JOB_CALLBACK = "api.SearchGetJob.JOB_CALLBACK";
    static final String EXTRA_UNREAD_FLAG = "EXTRA_UNREAD_FLAG";

    private List<String> mModels = null;
    private List<Integer> mMenus = null;

    /**
     * The unread search shares the job and its callback, so only errors of non-unread searches are
     * forwarded here.
     */
    CallbackReceiver mSearchJobCallback = new ErrorCallbackReceiver() {
        @Override
        public void onError(Intent intent, IncrowdException error) {
            if (false == intent.getBooleanExtra(EXTRA_UNREAD_FLAG, false)) {
                onUpdateError(SearchProviderImpl.this, error);
            }
        }
    };

    @Override
    public void start(Context c) {
        super.start(c);

        mSearchJobCallback.register(c, new IntentFilter(SEARCH_JOB_CALLBACK));
    }

    @Override
    public void stop() {
        mSearchJobCallback.unregister(getContext());

        super.stop();
    }

    /**
     * Null or empty searches the DEFAULT_MODELS.
     */
    @Override
    public void setModelFilter(List<String> models) {
        mModels = models;
    }

    /**
     * Null or empty searches all menus.
     */
    @Override
    public void setMenuFilter(List<Integer> menus) {
        mMenus = menus;
    }

    @Override
    public String search(String query) {
        return search(query, 0);
    }

    /**
     * Page 0 is the first page; the job leaves it out of the request.
     */
    @Override
    public String search(String query, int page) {
        if (isStarted()) {
            return fireSearch(getContext(), query, page, mModels, mMenus, false);
        }
        return null;
    }

    /**
     * Fires the search job with the extras it reads: the models go comma separated, the menu ids
     * as an integer list.
     */
    static String fireSearch(Context context, String query, int page, List<String> models, List<Integer> menus, boolean unread) {
        if (null == models || models.isEmpty()) {
            models = Arrays.asList(DEFAULT_MODELS);
        }

        Intent i = new Intent(context, APIService.class);
        i.putExtra("EXTRA_QUERY", query);
        i.putExtra("EXTRA_PAGE", page);
        i.putExtra("EXTRA_MODELS", TextUtils.join(",", models));
        if (null != menus && false == menus.isEmpty()) {
            i.putIntegerArrayListExtra("EXTRA_MENUS", new ArrayList<>(menus));
        }
        i.putExtra(EXTRA_UNREAD_FLAG, unread);
        i.putExtra("api.servicejob.EXTRA_CALLBACK", SEARCH_JOB_CALLBACK);

        return APIServiceHelper.fireIntent(context, i, APIService.JobType.Search);
    }
}
