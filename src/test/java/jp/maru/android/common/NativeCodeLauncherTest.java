/*
 * Robolectric tests of NativeCodeLauncher's static entry points against a freshly built
 * FishGarden. Share intents are checked by request code, type, text and stream, and the shared
 * image is read back through the content resolver. The custom web view is checked for its size,
 * for how Back behaves while it is up, and for how it reopens. Native callbacks are compared as
 * ordered lists from ShadowNativeCodeFromJava, so any extra or reordered call fails a test.
 */
package jp.maru.android.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import jp.zalleno.android.fishgarden.FishGarden;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeCodeLauncherTest {
    /**
     * Suffix the test expects after every share message; the text is compared whole, so this must
     * match the share text exactly.
     */
    private static final String LINKS = " https://goo.gl/Zhihal https://goo.gl/GJBwjD";

    private FishGarden game;
    private Locale locale;

    @Before
    public void launch() {
        ShadowNativeCodeFromJava.reset();
        // The launcher keeps one CustomWebView in a static field; clearing it keeps an overlay
        // bound to an earlier test's activity out of this one.
        NativeCodeLauncher._customWebViewInstance = null;
        // Saved so that tests which change the default locale can restore it afterwards.
        locale = Locale.getDefault();
        game = Robolectric.buildActivity(FishGarden.class).setup().get();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static void idle() {
        // Advances the main looper's clock by one second, so delayed tasks run as well as queued
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Writes the bytes to a fixed file in the game's cache dir, overwriting any earlier one, and
     * returns that file.
     */
    private File image(byte[] bytes) throws Exception {
        File file = new File(game.getCacheDir(), "shot.jpg");
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytes);
        fos.close();
        return file;
    }

    @Test
    public void imageShareGoesThroughTheFileProvider() throws Exception {
        byte[] bytes = {1, 2, 3, 4, 5};
        // Level 12 goes into the share text; the image is served through the file provider, not
        // from the cache dir.
        NativeCodeLauncher.twitter(image(bytes).getPath(), 12);
        // Twitter shares start for a result with request code 555; facebook uses 666.
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(555, started.requestCode);
        assertEquals(Intent.ACTION_SEND, started.intent.getAction());
        assertEquals("message 96: level 12" + LINKS, started.intent.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = started.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("jp.zalleno.android.fishgarden.fileprovider", uri.getAuthority());
        // Reading through the resolver shows the provider serves the copy: exactly the 5 written
        // bytes come back into the 16-byte buffer.
        InputStream in = game.getContentResolver().openInputStream(uri);
        byte[] read = new byte[16];
        assertEquals(5, in.read(read));
        in.close();
        assertArrayEquals(bytes, Arrays.copyOf(read, 5));
        // The copy lands under shared_images with a fixed name, not the source file's name.
        assertTrue(new File(game.getFilesDir(), "shared_images/fishgarden_screenshot.jpeg").isFile());
    }

    @Test
    public void textShareWithoutAnImageOrWithAnUnreadableOne() {
        // An empty path means no image, so the intent is plain text.
        NativeCodeLauncher.facebook("", 5);
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(666, started.requestCode);
        assertEquals("text/plain", started.intent.getType());
        assertEquals("message 97: level 5" + LINKS, started.intent.getStringExtra(Intent.EXTRA_TEXT));

        // A path that cannot be read falls back to plain text with no stream extra, the same as
        // having no image.
        NativeCodeLauncher.twitter("/no/such/shot.jpg", 7);
        started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(555, started.requestCode);
        assertEquals("text/plain", started.intent.getType());
        assertNull(started.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("message 96: level 7" + LINKS, started.intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsAlertLeadsToTheAppsPage() {
        NativeCodeLauncher.showMargeAppsAlert();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("message 65", shadowOf(dialog).getMessage().toString());
        assertEquals("message 76", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("message 75", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button reports changeStatusToInvalidForegroundRequest to the native side
        // and starts MaruAppsActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles for a second so work posted after the click has run.
        idle();
        assertEquals(Arrays.asList("changeStatusToInvalidForegroundRequest()"), ShadowNativeCodeFromJava.calls);
        assertEquals(MaruAppsActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customWebViewOverTheGameTakesBack() {
        View content = game.findViewById(android.R.id.content);
        // The layout checks show perY 0.25, perW 0.5 and perH 0.4 in that order after the url; the
        // first number has no effect on what is checked here.
        NativeCodeLauncher.openCustomWebView("https://example.com/a", 0f, 0.25f, 0.5f, 0.4f);
        // The overlay is the last child added to the content view.
        WebView web = (WebView) ((ViewGroup) content).getChildAt(((ViewGroup) content).getChildCount() - 1);
        assertEquals("https://example.com/a", shadowOf(web).getLastLoadedUrl());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertEquals((int) (content.getWidth() * 0.5f), params.width);
        assertEquals((int) (content.getHeight() * 0.4f), params.height);
        assertEquals((int) (content.getHeight() * 0.25f), params.topMargin);
        // Guards against a zero-size content view, which would make the size checks pass
        // trivially.
        assertTrue(params.width > 0);

        // While the overlay is up, Back goes to the native game as backPressedBridgeCpp and the
        // activity stays open.
        game.onBackPressed();
        assertEquals(Arrays.asList("backPressedBridgeCpp()"), ShadowNativeCodeFromJava.calls);
        assertFalse(game.isFinishing());

        NativeCodeLauncher.closeCustomWebView();
        assertNull(web.getParent());
        // Once the overlay is closed, Back takes the default path and finishes the activity.
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void customWebViewHidesShowsAndReopensAtItsFirstSize() {
        NativeCodeLauncher.openCustomWebView("https://example.com/a", 0f, 0f, 0.5f, 0.5f);
        CustomWebView custom = NativeCodeLauncher._customWebViewInstance;
        ViewGroup content = game.findViewById(android.R.id.content);
        WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
        // Width from the first open, which reopening must keep.
        int width = web.getLayoutParams().width;

        NativeCodeLauncher.hideCustomWebView();
        assertEquals(View.INVISIBLE, web.getVisibility());
        // Hidden still counts as existing, because the view keeps its parent.
        assertTrue(custom.existWebView());
        NativeCodeLauncher.showCustomWebView();
        assertEquals(View.VISIBLE, web.getVisibility());

        NativeCodeLauncher.closeCustomWebView();
        assertFalse(custom.existWebView());
        // Reopens on the same CustomWebView and WebView; since start lays out only a view with no
        // parent, the sizes built at first are kept even though 1 is passed now.
        NativeCodeLauncher.openCustomWebView("https://example.com/b", 0f, 0f, 1f, 1f);
        assertSame(custom, NativeCodeLauncher._customWebViewInstance);
        assertTrue(custom.existWebView());
        assertEquals(width, web.getLayoutParams().width);
        assertEquals("https://example.com/b", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void rankingsAndScores() {
        NativeCodeLauncher.reportScore(4321L);
        NativeCodeLauncher.showRankings();
        // The toast must list the package's scoreboard with the reported 4321 among its scores.
        assertTrue(ShadowToast.getTextOfLatestToast().matches(".*jp.zalleno.android.fishgarden_scoreboard1=\\[.*4321\\].*"));
    }

    @Test
    public void appNotifierPreloadsAndShows() {
        NativeCodeLauncher.preloadAppNotifier();
        NativeCodeLauncher.showAppNotifier();
        // Showing after a preload must leave a dialog on screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reviewAndVersionupOpenTheMarketPage() {
        // Both review and versionup are expected to open the store page for the app's own package
        // id.
        Uri market = Uri.parse("market://details?id=jp.zalleno.android.fishgarden");
        NativeCodeLauncher.review();
        assertEquals(Arrays.asList("reviewYes()"), ShadowNativeCodeFromJava.calls);
        assertEquals(market, shadowOf(game).getNextStartedActivity().getData());
        NativeCodeLauncher.versionup();
        assertEquals(market, shadowOf(game).getNextStartedActivity().getData());
        // Only review reports to the native side; versionup adds no callback.
        assertEquals(1, ShadowNativeCodeFromJava.calls.size());
    }

    @Test
    public void deviceAndAppFacts() {
        assertEquals("1.1", NativeCodeLauncher.getAppVersion());
        assertEquals(2, NativeCodeLauncher.getCurrentVersionCode());
        assertEquals(Build.VERSION.SDK_INT, NativeCodeLauncher.getOSVersion(), 0f);
        // Shifts the clock by 125999 ms, then expects uptime as elapsedRealtime divided by 1000,
        // truncated to whole seconds.
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 125999);
        assertEquals(SystemClock.elapsedRealtime() / 1000, NativeCodeLauncher.getSystemUptime());
        // Expected false in this test environment.
        assertFalse(NativeCodeLauncher.enableGooglePlayServices());

        Locale.setDefault(Locale.JAPAN);
        // Japan (ja with country JP) counts as Japanese, while plain ja without a country does
        // not.
        assertTrue(NativeCodeLauncher.isSettingJapanese());
        Locale.setDefault(new Locale("ja"));
        assertFalse(NativeCodeLauncher.isSettingJapanese());
    }

    @Test
    public void emulatorIsToldByTheProductName() {
        // These four product names must count as emulators; a device name and a null product must
        // not, and null must not throw.
        for (String product : new String[] {"sdk", "google_sdk", "sdk_gphone_x86", "vbox86p"}) {
            ShadowBuild.setProduct(product);
            assertTrue(product, NativeCodeLauncher.isSimulator());
        }
        for (String product : new String[] {"walleye", null}) {
            ShadowBuild.setProduct(product);
            assertFalse(product, NativeCodeLauncher.isSimulator());
        }
    }

    @Test
    public void versionTracking() {
        // Before any code is stored, 1 counts as new; after storing 2, the same code is not new
        // and 3 is.
        assertTrue(NativeCodeLauncher.isNewVersion(1));
        NativeCodeLauncher.setVersionCode(2);
        assertFalse(NativeCodeLauncher.isNewVersion(2));
        assertTrue(NativeCodeLauncher.isNewVersion(3));
    }

    @Test
    public void copyClipBoard() {
        // True once the text is the primary clip.
        assertTrue(NativeCodeLauncher.copyClipBoard("F-123"));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("F-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void stringHelpers() {
        // Counts non-overlapping matches: aaaa holds aa twice, not three times.
        assertEquals(2, NativeCodeLauncher.stringFindCount("aaaa", "aa"));
        assertEquals(0, NativeCodeLauncher.stringFindCount("abc", "x"));
        assertEquals("a-b-c", NativeCodeLauncher.stringReplace("a b c", " ", "-"));
        // Space becomes %20, * becomes %2A, ~ stays, + becomes %2B, and the non-ASCII character
        // becomes its three UTF-8 bytes.
        assertEquals("a%20b%2A~%2B%E9%AD%9A", NativeCodeLauncher.urlEncode("a b*~+魚"));
    }
}
