/*
 * Abstract screen that shows one item in a WebView, driven by an ItemDetailPresenter that calls
 * back setContent, setHtmlContent, showLoading, showContent and onError. The menu, item and
 * pending route come from the fragment arguments in onCreate, or from the saved state after
 * recreation. onSaveInstanceState writes the presenter's current item and menu, so a restored
 * screen starts from the latest data. When content arrives, setContent tracks one screen view,
 * updates the title and the social button label, and follows any pending route, opening the social
 * screen when the route points there. Links tapped in the page open one of the current item's
 * attachments or an external ACTION_VIEW intent.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.utils.LoadingUiHelper;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Route;
import com.fendevo.android.core.presenters.ItemDetailPresenter;
import com.fendevo.android.core.ui.fragment.ScreenFragment;
import com.fendevo.android.core.ui.screens.ItemDetailScreen;

import java.util.Locale;

/**
 * Fragment for showing a piece of content belonging to some IN|CROWD menu.
 * 
 * Demonstrates how to:
 * <ul>
 *     <li>create MVP fragments that work together with presenters and data providers</li>
 *     <li>auto save/restore state and do correct data management on lifecycle events. (OnCreateView/OnDestroyView)</li>
 * </ul>
 */
public abstract class ItemDetailFragment<ItemType extends Item> extends ScreenFragment<ItemDetailScreen<ItemType>, ItemDetailPresenter<ItemType>> implements ItemDetailScreen<ItemType> {
    public static final String TAG = "ItemDetailFragment";
    /**
     * Bundle key for mFirstLoad, so a recreated screen does not track the same screen view a
     * second time.
     */
    private static final String SAVED_FIRST_LOAD = "SAVED_FIRST_LOAD";
    /**
     * The view references are set in onViewCreated and cleared in onDestroyView, so the fragment
     * does not hold on to a destroyed view hierarchy.
     */
    private LoadingUiHelper mLoadingHelper = null;
    private WebView mWebView = null;
    private Button mShowSocial = null;
    /**
     * Starting menu and item, handed to the presenter by subclasses in createPresenter, as
     * MessageDetailFragment does.
     */
    protected Menu mArgsMenu;
    protected ItemType mArgsItem;
    /**
     * Latest item delivered by setContent; it is null until then, and getItem falls back to
     * mArgsItem meanwhile.
     */
    private ItemType mItem;
    /**
     * Route still to be followed from this screen; it is set to null once openPendingRoute has
     * handled it.
     */
    private Route pendingRoute;
    /**
     * Stays true until the first setContent that has both an item and a menu, which is when the
     * screen view is tracked.
     */
    private Boolean mFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read the arguments.
        mArgsMenu = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
        // The cast to ItemType is unchecked because of generic erasure, so a wrong item class only
        // fails later, where it is used as its concrete type.
        mArgsItem = (ItemType) getArguments().getSerializable("incrowd.defines.EXTRA_ITEM");

        // Retrieve first load and saved data
        if (savedInstanceState != null) {
            mFirstLoad = savedInstanceState.getBoolean(SAVED_FIRST_LOAD, false);
            // Saved values replace the arguments because onSaveInstanceState stores the
            // presenter's latest item and menu.
            mArgsMenu = (Menu) savedInstanceState.getSerializable("incrowd.defines.EXTRA_MENU");
            mArgsItem = (ItemType) savedInstanceState.getSerializable("incrowd.defines.EXTRA_ITEM");
        }

        if(savedInstanceState != null) {
            // On recreation the route saved in onSaveInstanceState is used instead of the
            // argument, so a route this screen has already cleared is not followed again.
            pendingRoute = Route.cast(savedInstanceState.getSerializable("incrowd.intent.extra.ROUTE"));
        }else {
            pendingRoute = Route.cast(getArguments().getSerializable("incrowd.intent.extra.ROUTE"));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        mWebView = view.findViewById(R.id.webview);
        // The layout must contain R.id.webview; failing here is clearer than a null pointer later
        // in setHtmlContent or showContent.
        if (mWebView == null) {
            throw new RuntimeException("Your content must have a WebView with id:'R.id.webview'");
        }
        mShowSocial = view.findViewById(R.id.show_social);
        mLoadingHelper = new LoadingUiHelper(view);

        super.onViewCreated(view, savedInstanceState);

        // Hook up the internal webview for correct interactions with html.
        mWebView.setWebViewClient(mWebViewClient);
        // Open social when the button is clicked.
        mShowSocial.setOnClickListener(v -> openSocial());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The social count is requested on every start, so the button label is refreshed when the
        // user returns to this screen.
        getPresenter().getSocialCount();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter's item is saved rather than mArgsItem, so a restore begins with the most
        // recently loaded data.
        outState.putSerializable("incrowd.defines.EXTRA_ITEM", getPresenter().getItem());
        outState.putSerializable("incrowd.defines.EXTRA_MENU", getPresenter().getMenu());
        outState.putSerializable("incrowd.intent.extra.ROUTE", pendingRoute);
        outState.putBoolean(SAVED_FIRST_LOAD, mFirstLoad);
    }

    @Override
    public void onDestroyView() {
        // Views are set again in the next onViewCreated.
        mWebView = null;
        mShowSocial = null;
        mLoadingHelper = null;
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return getPresenter().getDisplayTitle();
    }

    protected Route getPendingRoute() {
        return pendingRoute;
    }

    protected boolean hasRoutePending() {
        return getPendingRoute() != null;
    }

    /**
     * Callers must check that pendingRoute and getItem() are non-null, as setContent does. The
     * route is cleared in both branches, so it is followed at most once. openSocial runs before
     * the clear, which lets it pass the route on to the social screen.
     */
    protected void openPendingRoute() {
        // Open social if the route points there.
        Route.Part nextPart = pendingRoute.getNextPart("item", getItem().getObjectId());
        if (nextPart != null && nextPart.isType("social")) {
            openSocial();
            pendingRoute = null;
        } else {
            // This view is correct, or we can't go anywhere with this route as well.
            pendingRoute = null;
        }
    }

    @Override
    public void setContent(ItemType item) {
        // Only track a page view on the first load.
        if (mFirstLoad && item != null && getPresenter().getMenu() != null) {
            // For example, menu type "news", object id 42 and title "Hello" give "news:42:Hello";
            // Locale.US keeps the number in plain ASCII digits.
            AnalyticsController.getInstance().trackScreen(String.format(Locale.US, "%s:%d:%s",
                    getPresenter().getMenu().getType(), item.getObjectId(), item.getTitle()));
            getPresenter().markItemAsOpened();
            mFirstLoad = false;
        }
        // Set header depending on new content.
        mItem = item;
        setFragmentTitle(getTitle());
        if (mItem != null) {
            // A missing social count counts as 0, which shows the plain label without a number.
            setSocialReaction((mItem.getSocialCount() != null) ? mItem.getSocialCount() : 0);
        }
        // getItem() is checked instead of mItem because it falls back to the argument item, and
        // openPendingRoute needs its object id.
        if (hasRoutePending() && getItem() != null) {
            openPendingRoute();
        }
    }

    protected ItemType getItem() {
        if (mItem == null) {
            return mArgsItem;
        }
        return mItem;
    }

    @Override
    public void setHtmlContent(String htmlPageId) {
        // Load the page into the webview.
        if (TextUtils.equals(mWebView.getUrl(), htmlPageId)) {
            // Same page: reload instead of loading again.
            mWebView.reload();
        } else {
            mWebView.loadUrl(htmlPageId);
        }
    }

    @Override
    public void onError(IncrowdException e) {
        DLog.e(TAG, getClass().getSimpleName() + ".onError()", e);
        // Show an error.
        mLoadingHelper.showProgress(false);
        mLoadingHelper.showLoadingText(true);
        // TODO: Offline support goes here!
        if (ErrorCodes.APP_ITEM_NOT_AVAILABLE == e.getCode()) {
            mLoadingHelper.setLoadingText(R.string.empty_single_item);
        } else {
            mLoadingHelper.setLoadingText(R.string.load_failed_item_detail_html);
        }
        showContent(false, true);
    }

    @Override
    public void showLoading(boolean showing) {
        // Simply show spinner.
        mLoadingHelper.showLoadingText(true);
        mLoadingHelper.showProgress(true);
        showContent(false, true);
    }

    @Override
    public void showContent() {
        // Webview is now interactive.
        showContent(true, true);
    }

    /**
     * The loading helper is always shown as the opposite of the content. The social button appears
     * only when content is shown, setContent has delivered an item, and that item allows reading
     * or writing feedback.
     */
    private void showContent(boolean show, boolean animate) {
        mLoadingHelper.show(!show, animate);
        if(animate) {
            mWebView.animate().alpha((show) ? 1f : 0f);
        } else {
            mWebView.setAlpha((show) ? 1f : 0f);
        }
        boolean showButton = show && mItem != null
                && (mItem.isFeedbackReadEnabled() || mItem.isFeedbackWriteEnabled());
        if (showButton ) {
            mShowSocial.setVisibility(View.VISIBLE);
        } else {
            mShowSocial.setVisibility(View.GONE);
        }
    }

    /**
     * Returning true tells the WebView that the app has handled the URL; returning false lets the
     * WebView load it itself.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DLog.i(TAG, getClass().getSimpleName() + "shouldOverrideUrlLoading()"
                    + "Attachment tapped in webview! url:" + url);
            // Check if the url is an attachment first.
    		for (Attachment attachment : mItem.getAttachments()) {
    			if (TextUtils.equals(url, attachment.getUri())) {
                    onAttachmentClicked(attachment);
                    return true;
    			}
    		}
            // Not an attachment url. Lets open with ACTION_VIEW instead of webview.
    		Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // This will be `ActivityNotFoundException` if no activity can handle this url action view.
                DLog.e(TAG, getClass().getSimpleName() + ".shouldOverrideUrlLoading()", e);
                // When no app can handle the link, returning false makes the WebView open it in
                // place.
                return false;
            }
    	}
	};
	
    /**
     * Zero shows the plain label. Any other number picks a plural form and also uses the count as
     * its format argument, so 3 selects the form for 3 and fills it with 3.
     */
    private void setSocialReaction(int nrOfReactions) {
        // Set the new amount.
        if (nrOfReactions == 0) {
            mShowSocial.setText(R.string.show_social);
        } else {
            mShowSocial.setText(getResources().getQuantityString(R.plurals.show_social,
                    nrOfReactions, nrOfReactions));
        }
    }

    /**
     * Passes the current item and the still-pending route, so a route that continues past the
     * social part can be followed on the next screen.
     */
    protected void openSocial() {
        // Start a wrapper fragment for social details that is generic for all item types.
        Intent intent = new Intent();
        intent.putExtra("incrowd.defines.TYPE", "social");
        intent.putExtra("incrowd.defines.LAYOUT", "webview");
        intent.putExtra("incrowd.defines.EXTRA_ITEM", mItem);
        intent.putExtra("incrowd.intent.extra.ROUTE", getPendingRoute());
        startFragment(intent);
    }

    protected void onAttachmentClicked(Attachment attachment) {
        // Opening is delegated to the shared AttachmentController, using the host activity.
        AttachmentController.getInstance().openAttachment(getActivity(), attachment);
    }
}
