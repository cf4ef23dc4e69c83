/*
 * Builds the app's navigation Intents from string keys and routes, and starts them only after
 * checking that an activity can handle them. Instances come from LibraryApp, so get() needs the
 * running application. Internal intents get the app's APP_ID category so they resolve only to
 * activities declaring it; external ones go out unchanged and show a toast when nothing matches.
 * Both paths funnel through tryOpen, which queries the package manager before calling
 * startActivity.
 */
package com.fendevo.android.core.app;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.app.notification.NotificationOpenReceiver;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Route;

import java.util.ArrayList;

public class IntentBuilder {

    private static final String TAG = "IntentBuilder";

    public static IntentBuilder get(){
        return LibraryApp.getCurrent().getIntentBuilder();
    }

    public Intent openSearchInMenu(Menu menu) {
        // No action or component is set here, so whoever uses this intent must supply one before
        // it can be started.
        Intent openActivityIntent = new Intent();
        openActivityIntent.putExtra("incrowd.defines.TYPE", "_search");
        openActivityIntent.putExtra("incrowd.defines.LAYOUT", "default");
        ArrayList<String> targetTypes = new ArrayList<>();
        // Both lists hold exactly one entry, the menu's type and its object id, although the keys
        // accept several values.
        targetTypes.add(menu.getType());
        openActivityIntent.putStringArrayListExtra(
                "incrowd.defines.EXTRA_SEARCH_MODELS",
                targetTypes
        );
        ArrayList<Integer> targetMenus = new ArrayList<>();
        targetMenus.add(menu.getObjectId());
        openActivityIntent.putIntegerArrayListExtra(
                "incrowd.defines.EXTRA_MENU_IDS",
                targetMenus
        );
        return openActivityIntent;
    }

    public Intent openSearchResult(String type, int itemId, int menuId, Route route) {
        Intent openActivityIntent = new Intent();
        openActivityIntent.putExtra("incrowd.defines.LAYOUT", "_search_detail");
        openActivityIntent.putExtra("incrowd.defines.TYPE", type);
        openActivityIntent.putExtra("incrowd.defines.EXTRA_ITEM_ID", itemId);
        openActivityIntent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
        openActivityIntent.putExtra("incrowd.intent.extra.ROUTE", route);
        return openActivityIntent;
    }

    /**
     * Creates an intent to open a received notification.
     */
    public Intent openNotification(int whitelabelId, int userId, Route route){
        // Explicit intent aimed at the NotificationOpenReceiver class in the application context;
        // the action and APP_ID category are set on it as well.
        Intent openNotificationIntent = new Intent(LibraryApp.getCurrent(), NotificationOpenReceiver.class);
        openNotificationIntent.setAction("incrowd.intent.action.OPEN_NOTIFICATION");
        openNotificationIntent.addCategory(LibraryApp.getGlobals().APP_ID);
        openNotificationIntent.putExtra("incrowd.intent.extra.WHITELABEL_ID", whitelabelId);
        openNotificationIntent.putExtra("incrowd.intent.extra.USER_ID", userId);
        openNotificationIntent.putExtra("incrowd.intent.extra.ROUTE", route);
        return openNotificationIntent;
    }


    public Intent openLogin(int whitelabelId, int userId, Route route){
        Intent openLoginIntent = new Intent("incrowd.intent.action.LOGIN");
        openLoginIntent.addCategory(LibraryApp.getGlobals().APP_ID);
        openLoginIntent.putExtra("incrowd.intent.extra.WHITELABEL_ID", whitelabelId);
        openLoginIntent.putExtra("incrowd.intent.extra.ROUTE", route);
        openLoginIntent.putExtra("incrowd.intent.extra.USER_ID", userId);
        // NEW_TASK together with CLEAR_TASK drops every activity of the existing task, so login
        // starts from an empty back stack.
        openLoginIntent.setFlags(
                // new activity
                Intent.FLAG_ACTIVITY_NEW_TASK
                // clear current activities
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return openLoginIntent;
    }

    /**
     * Creates an intent to open the content activity.
     *
     * @param whitelabelId id of the whitelabel to show
     * @param userId       id of the user
     * @param route        route to which to navigate from this whitelabel
     * @return a ready intent
     */
    public Intent openContentActivity(int whitelabelId, int userId, Route route) {
        // Unlike openLogin, no task flags are set here, so the caller decides how the activity is
        // launched.
        Intent contentIntent = new Intent("incrowd.intent.action.VIEW_CONTENT");
        contentIntent.addCategory(LibraryApp.getGlobals().APP_ID);
        contentIntent.putExtra("incrowd.intent.extra.WHITELABEL_ID", whitelabelId);
        contentIntent.putExtra("incrowd.intent.extra.ROUTE", route);
        contentIntent.putExtra("incrowd.intent.extra.USER_ID", userId);
        return contentIntent;
    }

    public void openVideoAttachment(Context context, Attachment attachment) {
        Intent videoIntent = new Intent("incrowd.intent.action.OPEN_VIDEO");
        videoIntent.putExtra("EXTRA_ATTACHMENT", attachment);
        // The boolean result is not used; when no activity matches, the failure is only logged.
        tryOpenInternal(context, videoIntent);
    }

    public boolean tryOpenInternal(Context context, Intent intent) {
        // Adding the category changes the caller's intent and narrows resolution to activities
        // that declare APP_ID in their intent filter.
        intent.addCategory(LibraryApp.getGlobals().APP_ID);
        // try to open internal intent
        boolean result = tryOpen(context, intent);
        if (false == result) {
            // the intent was intended for internal use, going external will not succeed
            // that's why this is only logged as info, not as error
            DLog.i(TAG, getClass().getSimpleName() +
                    ".tryOpenInternal() Internal intent failed to open:" + intent);
        }
        return result;
    }

    public boolean tryOpenExternal(Context context, Intent intent, String message) {
        boolean result = tryOpen(context, intent);
        if (false == result) {
            // The message is shown to the user only when no activity can handle the intent.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            DLog.i(TAG, getClass().getSimpleName() +
                    ".tryOpenExternal() unable to open external:" + intent);
        }
        return result;
    }

    private boolean tryOpen(Context context, Intent intent) {
        boolean result = false;
        // Checking first avoids the ActivityNotFoundException that startActivity throws when
        // nothing resolves.
        if (true == hasHandler(context, intent)) {
            context.startActivity(intent);
            result = true;
        }
        return result;
    }

    private static boolean hasHandler(Context context, Intent intent) {
        // True when at least one activity matches the intent as it stands, including any category
        // added beforehand.
        return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty() == false;
    }

}
