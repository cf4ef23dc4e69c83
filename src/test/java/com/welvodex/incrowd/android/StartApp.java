/*
 * Runs the app as a command rather than a check. It launches the login activity and prints its
 * text and any open dialog. When start.user is set, it also submits the login, follows the loading
 * screen and prints the content screen. It stops early and prints the dialog if login shows one,
 * or if no content activity opens.
 */
package com.welvodex.incrowd.android;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiStubServer;

/**
 * The start command (start.sh): boots the app from its launcher activity against the stand-in
 * server that runs as its own process at the address the settings name, and prints what the
 * screen shows. With -Dstart.user and -Dstart.password it logs in and prints the home screen.
 * Not part of the test run.
 */
public class StartApp extends AppTestCase {

    @Override
    protected ApiStubServer startServer() {
        // No server starts here and LibraryGlobals keeps its configured API URLs; endProcess skips
        // stopping a null server.
        return null;
    }

    @Test
    public void start() throws Exception {
        Activity login = launch();
        print("Login screen", login);
        String username = System.getProperty("start.user");
        if (null == username || username.isEmpty()) {
            return;
        }
        submitLogin(login, username, System.getProperty("start.password", ""));
        // A dialog after submitting means login did not go through, so the run stops after
        // printing it.
        if (printDialog()) {
            return;
        }
        runForResult(login);
        Activity content = next();
        if (null == content) {
            printDialog();
            return;
        }
        print("Home screen", content);
    }

    private static void print(String title, Activity activity) {
        System.out.println("==== " + title + " (" + activity.getClass().getSimpleName() + ")\n"
                + screenText(activity));
        printDialog();
    }

    private static boolean printDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (null == dialog || !dialog.isShowing()) {
            return false;
        }
        System.out.println("==== Dialog\n" + screenText(dialog.getWindow().getDecorView()));
        // Dismissing hides the dialog, so a later printDialog call sees it is no longer showing
        // and does not print it again.
        dialog.dismiss();
        return true;
    }
}
