/*
 * Stand-in for the app notifier service (jp.maru.android.appnotifier.AppNotifier). No server is
 * reached: preload readies a plain notice, and show puts it up in a dialog once preloaded.
 */
package jp.maru.android.appnotifier;

import android.app.Activity;
import android.app.AlertDialog;

public class AppNotifier {
    private static boolean _preloaded = false;

    public static void preload(Activity activity) {
        _preloaded = true;
    }

    public static void show(Activity activity) {
        if (_preloaded) {
            new AlertDialog.Builder(activity).setMessage("AppNotifier").setPositiveButton("OK", null).show();
        }
    }
}
