/*
 * Object a WebView exposes to page JavaScript. Its @JavascriptInterface methods let the page read
 * the platform name, the OS release, the session token, the parent type and id, the route and the
 * bridge version, and ask the app to open a URL. Every value is fixed at construction and returned
 * unchanged. getName has no annotation, so script cannot call it; the host uses it as the name
 * under which the object is registered.
 */
package com.fendevo.android.core.ui.fragment.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.welvodex.android.cdac.utils.DLog;
import com.fendevo.android.core.R;

public class SocialWebviewApi {

    private final Context context;
    private final String sessionToken;
    private final String socialType;
    private final String socialRoute;
    private final int parentId;

    public SocialWebviewApi(Context context, String sessionToken, String socialType, int parentId, String socialRoute) {
        this.context = context;
        this.sessionToken = sessionToken;
        this.socialType = socialType;
        this.parentId = parentId;
        this.socialRoute = socialRoute;
    }

    public String getName() {
        return "parent";
    }

    @JavascriptInterface
    public String getOSName() {
        return "android";
    }

    @JavascriptInterface
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @JavascriptInterface
    public String getSessionToken() {
        return sessionToken;
    }

    @JavascriptInterface
    public String getParentType() {
        return socialType;
    }

    @JavascriptInterface
    public int getParentId() {
        return parentId;
    }

    @JavascriptInterface
    public String getRoute() { return socialRoute; }

    /**
     * @return The social API version
     */
    @JavascriptInterface
    public int getVersion() {
        return 1;
    }

    @JavascriptInterface
    public void openURL(String openUrl) {

        // Any exception, for example when no activity can handle the view intent, is logged and
        // shown as a short generic error toast, so it never reaches the page.
        try {
            Uri url = Uri.parse(openUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);

            context.startActivity(intent);
        } catch (Exception ex) {
            DLog.e(SocialWebviewFragment.TAG, getClass().getSimpleName() + ".openURL() failed to open" + openUrl, ex);
            Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show();
        }

    }

}
