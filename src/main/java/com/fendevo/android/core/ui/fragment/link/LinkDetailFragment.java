/*
 * Shows a link either in an embedded WebView or by handing it to an outside browser, with back,
 * forward, refresh and stop actions in the options menu. The menu and link come from the fragment
 * arguments, or from saved state when the fragment is recreated, and the layout argument picks the
 * presenter that loads them. The presenter calls back into showLoading, setContent,
 * showLinkIntern, showLinkExtern and onError. WebView callbacks then move the progress bar, reveal
 * the page when it finishes and refresh the menu. mShowMenu, set each time content is shown or
 * hidden, controls whether the four web actions can appear.
 */
package com.fendevo.android.core.ui.fragment.link;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.utils.LoadingUiHelper;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.LinkDetailPresenter;
import com.fendevo.android.core.presenters.impl.LinkDetailPresenterImpl;
import com.fendevo.android.core.presenters.impl.LinkSearchDetailPresenter;
import com.fendevo.android.core.presenters.impl.LinkSingleItemPresenterImpl;
import com.fendevo.android.core.ui.fragment.ScreenFragment;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;
import com.fendevo.android.core.utils.MenuUtils;

public class LinkDetailFragment extends ScreenFragment<LinkDetailScreen, LinkDetailPresenter> implements LinkDetailScreen {

    public static final String TAG = "LinkDetailFragment";
    /**
     * Request code for the outside browser; onActivityResult checks it to leave this screen once
     * the user comes back.
     */
    public static final int EXTERN_BROWSER = 1;

    /**
     * Read in onCreate and passed to two of the three presenter constructors in createPresenter.
     */
    protected Menu mArgsMenu;
    protected Link mArgsLink;

    private WebView mWebView;
    private ProgressBar mUrlLoadProgress;
    private LoadingUiHelper mLoadingHelper;
    /**
     * True only while the page is shown; while false, all four web menu actions are hidden.
     */
    private boolean mShowMenu = false;
    /**
     * Keeps the outside browser from being launched a second time before its result returns.
     */
    private boolean isAlreadyExtern = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first and then replaced by saved state, so a recreated fragment uses
        // the link and menu stored in onSaveInstanceState.
        mArgsMenu = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
        mArgsLink = (Link) getArguments().getSerializable("incrowd.defines.EXTRA_ITEM");

        if (null != savedInstanceState) {
            mArgsMenu = (Menu) savedInstanceState.getSerializable("incrowd.defines.EXTRA_MENU");
            mArgsLink = (Link) savedInstanceState.getSerializable("incrowd.defines.EXTRA_ITEM");
        }

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_link_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        mWebView = (WebView) view.findViewById(R.id.webview);
        // Fails at once if the layout has no WebView, since every web method in this class uses
        // it.
        if (null == mWebView) {
            throw new RuntimeException("Your content must have a WebView with id:'R.id.webview'");
        }

        mUrlLoadProgress = (ProgressBar) view.findViewById(R.id.webview_progress);

        mLoadingHelper = new LoadingUiHelper(view);

        // The WebView gets its clients before super.onViewCreated, so they are attached before
        // anything from that point on loads a URL.
        initWebView();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu so item visibility matches the WebView's current state.
        updateOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        // Removing the clients stops their callbacks from reaching this fragment after its views
        // are gone; onPrepareOptionsMenu and onOptionsItemSelected check the field for null for
        // the same reason.
        mWebView.setWebViewClient(null);
        mWebView.setWebChromeClient(null);
        mWebView = null;
        mLoadingHelper = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the presenter's current link and menu rather than the original arguments; onCreate
        // reads these back on recreation.
        outState.putSerializable("incrowd.defines.EXTRA_ITEM", getPresenter().getLink());
        outState.putSerializable("incrowd.defines.EXTRA_MENU", getPresenter().getMenu());
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_link_details, menu);

        MenuUtils.tintIcon(menu, R.id.menu_refresh, R.style.AppBar);
        MenuUtils.tintIcon(menu, R.id.menu_back, R.style.AppBar);
        MenuUtils.tintIcon(menu, R.id.menu_stop, R.style.AppBar);
        MenuUtils.tintIcon(menu, R.id.menu_forward, R.style.AppBar);
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (null == mWebView) {
            return;
        }

        // WebView progress runs from 0 to 100, and anything below 100 counts as loading. At 40,
        // stop is shown and refresh hidden; at 100, the reverse.
        boolean bIsLoading = (100 != mWebView.getProgress());

        MenuItem menuBack = menu.findItem(R.id.menu_back);
        MenuItem menuForward = menu.findItem(R.id.menu_forward);
        MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
        MenuItem menuStop = menu.findItem(R.id.menu_stop);

        if (null != menuBack) {
            // Each item appears only while content is shown and its action applies; items not
            // found in the menu are skipped.
            menuBack.setVisible(mShowMenu && mWebView.canGoBack());
        }

        if (null != menuForward) {
            menuForward.setVisible(mShowMenu && mWebView.canGoForward());
        }

        if (null != menuRefresh) {
            menuRefresh.setVisible(mShowMenu && !bIsLoading);
        }

        if (null != menuStop) {
            menuStop.setVisible(mShowMenu && bIsLoading);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first steps through the WebView history; only when none is left does the fragment
        // handle back itself.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (null != mWebView) {
            if (item.getItemId() == R.id.menu_refresh) {
                mWebView.reload();
                return true;
            } else if (item.getItemId() == R.id.menu_back) {
                mWebView.goBack();
                return true;
            } else if (item.getItemId() == R.id.menu_forward) {
                mWebView.goForward();
                return true;
            } else if (item.getItemId() == R.id.menu_stop) {
                mWebView.stopLoading();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateOptionsMenu() {
        // getActivity is null while the fragment is not attached, and then the menu is not
        // rebuilt.
        if (null != getActivity()) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public LinkDetailPresenter createPresenter() {
        // The layout argument is compared without regard to case. "_detail" builds the detail
        // presenter from the menu and link objects, and "_search_detail" builds the search
        // presenter from the menu and item ids in the arguments. Any other value, including a
        // missing one read as "", builds the single-item presenter.
        String layout = getArguments().getString("incrowd.defines.LAYOUT", "");
        if (true == layout.equalsIgnoreCase("_detail")) {
            return new LinkDetailPresenterImpl(DataProviderHolder.getInstance().get(LinkProvider.class), mArgsMenu, mArgsLink);
        } else if (true == layout.equalsIgnoreCase("_search_detail")) {
            return new LinkSearchDetailPresenter(DataProviderHolder.getInstance().get(MenuProvider.class), DataProviderHolder.getInstance().get(LinkProvider.class), getArguments().getInt("incrowd.defines.EXTRA_MENU_ID"), getArguments().getInt("incrowd.defines.EXTRA_ITEM_ID"));
        } else {
            return new LinkSingleItemPresenterImpl(DataProviderHolder.getInstance().get(LinkProvider.class), mArgsMenu, mArgsLink);
        }
    }

    @Override
    public String getTitle() {
        // The title stays empty until the presenter exists and has a link.
        if (null != getPresenter() && null != getPresenter().getLink()) {
            return getPresenter().getLink().getTitle();
        }

        return "";
    }

    @Override
    public void showLoading(boolean bCancelable) {
        // Shows the loading text and spinner and fades the WebView out, which also hides the menu
        // actions.
        mLoadingHelper.showLoadingText(true);
        mLoadingHelper.showProgress(true);
        showContent(false, true);
    }

    /*
     * Content
     */

    @Override
    public void setContent(Link content) {
        // Only the title changes here; the page itself loads when the presenter calls
        // showLinkIntern or showLinkExtern.
        setFragmentTitle(getTitle());
    }

    @Override
    public void showContent() {

    }

    @Override
    public void showLinkExtern(String url) {
        // Started for a result so that onActivityResult learns when the user returns from the
        // browser.
        if (false == isAlreadyExtern) {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), EXTERN_BROWSER);
            isAlreadyExtern = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the browser the guard is reset and this screen is popped at once, so the
        // user goes back to the screen they opened the link from.
        if (EXTERN_BROWSER == requestCode) {
            isAlreadyExtern = false;
            getFragmentManager().popBackStackImmediate();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showLinkIntern(String url) {
        final String currentUrl = mWebView.getUrl();
        // A request for the URL already loaded becomes a reload rather than a new navigation.
        if (TextUtils.equals(currentUrl, url)) {
            mWebView.reload();
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Switches between the loading helper and the WebView, fading its alpha when animated and
     * setting it at once otherwise. It then records the state in mShowMenu and rebuilds the menu.
     */
    private void showContent(boolean bContentVisible, boolean bAnimated) {
        mLoadingHelper.show(!bContentVisible, bAnimated);
        if (true == bAnimated) {
            mWebView.animate().alpha(bContentVisible ? 1.0f : 0.0f);
        } else {
            mWebView.setAlpha(bContentVisible ? 1.0f : 0.0f);
        }
        mShowMenu = bContentVisible;
        updateOptionsMenu();
    }

    @Override
    public void onError(IncrowdException e) {
        DLog.e(TAG, getClass().getSimpleName() + ".onError()", e);
        mLoadingHelper.showProgress(false);
        mLoadingHelper.showLoadingText(true);
        // A not-available item gets its own message and every other error gets the general
        // load-failure text. In both cases the spinner is hidden, the text is kept and the WebView
        // is faded out.
        if (ErrorCodes.APP_ITEM_NOT_AVAILABLE == e.getCode()) {
            mLoadingHelper.setLoadingText(R.string.empty_single_item_link);
        } else {
            mLoadingHelper.setLoadingText(R.string.load_failed_link_detail);
        }
        showContent(false, true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // JavaScript is turned on for loaded pages; the two clients set here are removed in
        // onDestroyView.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DLog.i(TAG, getClass().getSimpleName() + "onPageStarted() url:" + url);

            // Callbacks that arrive while the fragment is not visible are ignored for the progress
            // and menu updates.
            if (true == isVisible()) {
                updateProgress();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            DLog.i(TAG, getClass().getSimpleName() + "onPageFinished() url:" + url);
            super.onPageFinished(view, url);

            if (true == isVisible()) {
                // The page is revealed only when loading finishes, not when it starts.
                showContent(true, true);
                updateProgress();
            }
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            DLog.i(TAG, getClass().getSimpleName() + "onProgressChanged() progress:" + newProgress);

            if (true == isVisible()) {
                updateProgress();
            }

            super.onProgressChanged(view, newProgress);
        }
    };

    private void updateProgress() {
        updateOptionsMenu();
        int progress = mWebView.getProgress();
        // The bar shows only strictly between 0 and 100. At 0 or 100 it is hidden, and at 55 it
        // shows 55.
        boolean bVisible = (progress > 0 && progress < 100);
        mUrlLoadProgress.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        mUrlLoadProgress.setProgress(mWebView.getProgress());
    }
}
