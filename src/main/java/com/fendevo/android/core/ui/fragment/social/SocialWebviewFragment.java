/*
 * Screen that hosts a web page for a menu or an item and links that page to the app. onCreate
 * reads the menu or item and an optional route. onViewCreated then configures the WebView,
 * registers a SocialWebviewApi carrying the session token, the parent and the social route, and
 * loads the page with an Authorization header. When the page asks for a file, the chrome client
 * keeps the WebView's callback and opens FileChooserDialogFragment; that dialog's listener answers
 * the callback once. Back presses walk the WebView history first, and the refresh menu item
 * reloads the page.
 */
package com.fendevo.android.core.ui.fragment.social;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.LibraryGlobals;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Route;
import com.fendevo.android.core.ui.fragment.ScreenFragment;
import com.fendevo.android.core.utils.MenuUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Ui for internal webview.
 */
public class SocialWebviewFragment extends ScreenFragment<SocialWebviewScreen, SocialWebviewPresenter>
        implements SocialWebviewScreen {

    public static final String TAG = "Social";

    protected Menu argsMenu;
    protected Item argsItem;
    /**
     * Read once in onCreate and used only to build the route string handed to the bridge.
     */
    private Route pendingRoute;

    private WebView webview;
    /**
     * At most one pending WebView file request; onShowFileChooser sets it and the dialog listener
     * clears it after answering.
     */
    private ValueCallback<Uri[]> uploadFileArrayCallback;

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // A second request while one is pending first answers the old one with null, so that
            // callback is not silently dropped.
            if (uploadFileArrayCallback != null) {
                uploadFileArrayCallback.onReceiveValue(null);
            }
            uploadFileArrayCallback = filePathCallback;

            showFileChooserDialog();

            // Returning true tells the WebView that the app will call filePathCallback itself.
            return true;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle b) {
        super.onCreate(b);

        if (getArguments().containsKey("incrowd.defines.EXTRA_MENU")) {

            argsMenu = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
        }

        if (getArguments().containsKey("incrowd.defines.EXTRA_ITEM")) {
            argsItem = (Item) getArguments().getSerializable("incrowd.defines.EXTRA_ITEM");
        }

        // Either extra is enough; createPresenter, getTitle and initWebView all prefer the menu
        // and fall back to the item.
        if (argsMenu == null && argsItem == null) {
            throw new IncrowdException(ErrorCodes.APP_EXTRA_NOT_AVAILABLE,
                    "Missing Defines.EXTRA_MENU or Defines.EXTRA_ITEM");
        }

        // Saved state takes priority, so a recreated fragment keeps the route it had rather than
        // the one in its original arguments.
        if (b != null) {
            pendingRoute = Route.cast(b.getSerializable("incrowd.intent.extra.ROUTE"));
        } else {
            pendingRoute = Route.cast(getArguments().getSerializable("incrowd.intent.extra.ROUTE"));
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webview = view.findViewById(R.id.webview);

        if (webview == null) {
            throw new RuntimeException("Missing view id: 'R.id.webview' or R.id.webview_progress'");
        }

        initWebView();
    }

    @Override
    public void onDestroyView() {
        webview.setWebViewClient(null);
        webview.setWebChromeClient(null);
        webview = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu intrinsic, MenuInflater inflater) {
        super.onCreateOptionsMenu(intrinsic, inflater);

        inflater.inflate(R.menu.menu_social_webview, intrinsic);

        MenuUtils.tintIcon(intrinsic, R.id.menu_refresh, R.style.AppBar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_refresh) {
            loadSocialHtml();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {

        // Page history is consumed before the press goes to the parent, so the screen closes only
        // when the WebView has nothing to go back to.
        if (webview.canGoBack()) {
            webview.goBack();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public SocialWebviewPresenter createPresenter() {

        if (argsMenu != null) {
            return new SocialWebviewPresenter(argsMenu);
        } else {
            return new SocialWebviewPresenter(argsItem);
        }
    }

    @Override
    public String getTitle() {

        if (argsMenu != null) {
            return argsMenu.getDisplayTitle();
        } else {
            return argsItem.getTitle();
        }
    }

    protected Route getPendingRoute() {
        return pendingRoute;
    }

    protected boolean hasRoutePending() {
        return getPendingRoute() != null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        //debugging webview
        if (LibraryApp.getGlobals().getStage() != LibraryGlobals.Stage.PROD || LibraryApp.getGlobals().APP_DEBUG) {
            WebView.setWebContentsDebuggingEnabled(true);
        }


        String sessionToken = LibraryApp.getCurrent().getCurrentSession().getSessionToken();

        int parentId;
        String parentType;
        if (argsMenu != null) {
            parentId = argsMenu.getObjectId();
            parentType = "menu";
        } else {
            parentId = argsItem.getObjectId();
            parentType = "item";
        }

        // Only parts of type social are joined, in order and with no separator. For parts social
        // "a/", other "x" and social "b", the page gets "a/b"; with no pending route it gets an
        // empty string.
        StringBuilder route = new StringBuilder();
        if (hasRoutePending()) {
            for (Route.Part part: getPendingRoute().getParts()) {
                if (part.isType("social")) {
                    route.append(part.getPart());
                }
            }
            DLog.i("Route", getClass().getSimpleName() + "initWebview() route: " + route.toString());
        }

        // The bridge captures its values now, once per view, so a refresh from the menu reuses the
        // same token, parent and route.
        SocialWebviewApi jsObject = new SocialWebviewApi(getActivity(), sessionToken, parentType, parentId, route.toString());
        webview.addJavascriptInterface(jsObject, jsObject.getName());

        webview.setWebChromeClient(webChromeClient);

        loadSocialHtml();
    }

    private void loadSocialHtml() {

        String endpoint = getSocialHtmlEndpoint();

        // The header value is rebuilt on every load; loadUrl sends extra headers only with this
        // top-level request.
        Map<String, String> authHeader = new HashMap<>();
        authHeader.put("Authorization", LibraryApp.getGlobals().buildBasicAuthHeaderValue());
        webview.loadUrl(endpoint, authHeader);

        DLog.i(TAG, getClass().getSimpleName() + "loadSocialHtml() started loading: " + endpoint);
    }

    protected String getSocialHtmlEndpoint() {
        // With API_URL set to X and whitelabel id 12, the result is
        // X/whitelabel/12/file/social/v1.html/binary; Locale.US keeps the id in ASCII digits.
        return String.format(Locale.US, "%s/whitelabel/%d/file/social/v1.html/binary",
                LibraryApp.getGlobals().API_URL, LibraryApp.getCurrent().getCurrentSession().getWhitelabelId());
    }

    FileChooserDialogFragment.FileChooserDialogListener fileDialogListener = (uri) -> {
        // The listener acts only when a request is pending; the SDK check matches the API level of
        // onShowFileChooser, which is the only code that sets the callback.
        if (uploadFileArrayCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (uri != null) {

                // Just send the URI
                uploadFileArrayCallback.onReceiveValue(new Uri[]{uri});
            } else {

                // Cancelled
                uploadFileArrayCallback.onReceiveValue(null);
            }

            // Cleared so that a later dismissal cannot answer the same callback a second time.
            uploadFileArrayCallback = null;
        }

    };

    protected void showFileChooserDialog() {

        // A new dialog is made for each request, and it reports back through fileDialogListener
        // when it is dismissed.
        FileChooserDialogFragment dialog = FileChooserDialogFragment.newDialog(fileDialogListener);
        dialog.show(getFragmentManager(), "FileChooserDialogFragment");
    }
}
