/*
 * Tests the two full-screen web screens, MaruAppsActivity and FullScreenWebView, both online and
 * offline. Online, each loads its url and its WebViewClient routes links. The apps page sends only
 * its first link to an outside viewer, with a spinner. The web page hands mailto links to a mail
 * app, loads others itself and finishes on a load error. Offline, neither loads anything, and
 * dismissing the alert closes the screen.
 */
package jp.maru.android.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.zalleno.android.fishgarden.FishGarden;
import jp.zalleno.android.fishgarden.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void reset() {
        ShadowNativeCodeFromJava.reset();
    }

    /**
     * Reports no mobile network and a disconnected wifi, so the screens see no connection.
     */
    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
    }

    private static WebView webViewOf(Activity activity) {
        // Both screens are expected to have their WebView as the first child of the content view.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Shared by both offline tests: the alert must be showing with its fixed title and message,
     * and its positive button must finish the activity once the looper runs.
     */
    private static void assertOfflineAlertClosesTheScreen(Activity activity) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("message 92", shadowOf(alert).getTitle().toString());
        assertEquals("message 53", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appsPageOpensTheFirstLinkOutsideWithTheSpinner() {
        MaruAppsActivity apps = Robolectric.buildActivity(MaruAppsActivity.class).setup().get();
        WebView web = webViewOf(apps);
        // The page opens on its configured apps url.
        assertEquals("http://apps-link.example/a/", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // True means the web view does not load the link itself; this first link goes out as
        // ACTION_VIEW instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://apps.example/1"));
        Intent opened = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://apps.example/1", opened.getDataString());
        // A progress dialog shows while the outside viewer opens.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
        // After onPageStarted this spinner is gone, yet the latest dialog is showing, so a new one
        // has taken its place.
        client.onPageStarted(web, "https://apps.example/1", null);
        assertFalse(spinner.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A second link is also kept from the view but starts nothing, so only the first link
        // leaves the app.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://apps.example/2"));
        assertNull(shadowOf(apps).getNextStartedActivity());
    }

    @Test
    public void appsPageOffline() {
        goOffline();
        MaruAppsActivity apps = Robolectric.buildActivity(MaruAppsActivity.class).setup().get();
        // Offline, the web view is given no url.
        assertNull(shadowOf(webViewOf(apps)).getLastLoadedUrl());
        assertOfflineAlertClosesTheScreen(apps);
    }

    @Test
    public void webPageShowsTheTitleAndLoadsTheUrl() {
        FishGarden game = Robolectric.buildActivity(FishGarden.class).setup().get();
        // openWebView starts the page with the url and title; the test builds FullScreenWebView
        // from that started intent.
        NativeCodeLauncher.openWebView("https://example.com/help", "Help");
        Intent intent = shadowOf(game).getNextStartedActivity();
        FullScreenWebView page = Robolectric.buildActivity(FullScreenWebView.class, intent).setup().get();
        assertEquals("Help", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        WebView web = webViewOf(page);
        assertEquals("https://example.com/help", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // mailto links go to ACTION_SENDTO with the same data instead of into the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        // Other links are loaded into the same view, and the client still returns true.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/next"));
        assertEquals("https://example.com/next", shadowOf(web).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        // A host lookup error finishes the screen.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://example.com/next");
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPageOffline() {
        goOffline();
        // Only the url extra is given, and the screen is built directly, not through the launcher.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenWebView.class)
                .putExtra("url", "https://example.com/help");
        FullScreenWebView page = Robolectric.buildActivity(FullScreenWebView.class, intent).setup().get();
        assertNull(shadowOf(webViewOf(page)).getLastLoadedUrl());
        assertOfflineAlertClosesTheScreen(page);
    }
}
