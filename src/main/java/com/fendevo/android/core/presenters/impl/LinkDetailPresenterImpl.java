/*
 * Shows one link, either inside the app or externally depending on its target. All content passes
 * through setContent. A missing link becomes an APP_ITEM_NOT_AVAILABLE error, and a plain link is
 * shown at once. A resolvable link first registers a broadcast receiver and asks APIServiceHelper
 * to resolve its URL, and it is shown when the resolved address arrives. The presenter owns that
 * receiver and unregisters it in detachScreen. Updates from the link provider refetch the link by
 * id and pass it back through setContent.
 */
package com.fendevo.android.core.presenters.impl;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.LinkDetailPresenter;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;

public class LinkDetailPresenterImpl extends BaseContentPresenter<Link, LinkDetailScreen> implements LinkDetailPresenter, Listener {

    private Link mLink;
    private Menu mMenu;
    private LinkProvider mProvider;
    /**
     * Non-null while a resolve receiver is registered; it also stops resolveLink from starting a
     * second resolve.
     */
    private CallbackReceiver mResolveCallback;
    /**
     * Address delivered by the resolve broadcast; when it is non-empty, it is shown instead of the
     * link's own URL.
     */
    private String mResolvedLink;

    public LinkDetailPresenterImpl(LinkProvider provider, Menu menu, Link item) {
        super();
        mProvider = provider;
        mLink = item;
        mMenu = menu;
        registerProviderForUpdates(mProvider);
    }

    @Override
    public void attachScreen(@NonNull LinkDetailScreen screen) {
        super.attachScreen(screen);

        // Loading is requested before setContent, which for a resolvable link holds off
        // showContent until the resolve broadcast arrives.
        showLoading();

        if (mLink != null) {
            setContent(mLink);
        }
    }

    @Override
    public void detachScreen() {
        if (mResolveCallback != null) {
            // Unregistered and cleared before the base detach, so a later resolveLink can register
            // a new receiver.
            mResolveCallback.unregister(LibraryApp.getCurrent());
            mResolveCallback = null;
        }
        super.detachScreen();
    }

    @Override
    protected void reloadContent() {
        // Without a link there is no id to fetch, so nothing is requested.
        if (mLink != null) {
            mProvider.getLink(mLink.getObjectId(), mGetLinkCallback);
        }
    }

    @Override
    public void onUpdate(DataProvider provider, UpdateArgs args) {
        super.onUpdate(provider, args);
        if (provider == mProvider) {
            reloadContent();
        }
    }

    public LinkProvider getProvider() {
        return mProvider;
    }

    protected void setMenu(Menu menu) {
        mMenu = menu;
    }

    @Override
    public Menu getMenu() {
        return mMenu;
    }

    @Override
    public Link getLink() {
        return mLink;
    }

    @Override
    public void setContent(Link link) {
        mLink = link;
        super.setContent(mLink);

        if (mLink != null) {
            if (mLink.getIsResolvable()) {
                resolveLink();
            } else {
                showContent();
            }
        } else {
            handleError(new IncrowdException(ErrorCodes.APP_ITEM_NOT_AVAILABLE, "No item found..."));
        }
    }

    Callback<Link> mGetLinkCallback = new Callback<Link>() {
        @Override
        public void onSuccess(Link link) {
            setContent(link);
        }

        @Override
        public void onError(IncrowdException ae) {
            handleError(ae);
        }
    };

    protected void resolveLink() {
        // Resolves once per attached screen: detachScreen drops the receiver.
        if (mResolveCallback == null && mLink != null) {
            mResolveCallback = new CallbackReceiver() {
                @Override
                public void onSuccess(Intent extras) {
                    // Read from the EXTRA_RESOLVED_LINK extra; if it is missing or empty,
                    // showContent falls back to the link's URL.
                    mResolvedLink = extras.getStringExtra("EXTRA_RESOLVED_LINK");
                    showContent();
                }

                @Override
                public void onError(Intent extras, IncrowdException ae) {
                    handleError(ae);
                }
            };
            // Registered before the request is issued so that a broadcast sent for it is not
            // missed.
            mResolveCallback.register(LibraryApp.getCurrent(), new IntentFilter("api.LinkResolveUrlJob.LINK_RESOLVE_URL_JOB_CALLBACK"));
            APIServiceHelper.resolveUrlLink(LibraryApp.getCurrent(), mLink.getMenuId(), mLink.getObjectId());
        }
    }

    @Override
    protected void showContent() {
        if(isScreenAttached() && mLink != null) {
            Link.LinkTarget target = mLink.getTarget();
            if (Link.LinkTarget.EXTERN == target ||
                    Link.LinkTarget.EXTERN_CONFIRM == target) {
                // Example: a target of EXTERN_CONFIRM with no resolved address passes getUrl() to
                // showLinkExtern. Any other target goes to showLinkIntern with the same choice of
                // address.
                getScreen().showLinkExtern(TextUtils.isEmpty(mResolvedLink) ? mLink.getUrl() : mResolvedLink);
            } else {
                String link = TextUtils.isEmpty(mResolvedLink)
                        ? mLink.getUrl()
                        : mResolvedLink;
                getScreen().showLinkIntern(link);
            }
        }
    }

}
