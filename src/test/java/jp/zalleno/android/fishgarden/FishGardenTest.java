/*
 * Robolectric tests that drive FishGarden, and once SplashActivity, through their lifecycle and
 * check the effects through shadows: the native calls recorded by ShadowNativeCodeFromJava,
 * toasts, scheduled alarms, requested permissions and the AppPurchase singleton. The recorded
 * calls, the openGLView flag and the purchase singleton are static and outlive a test, so launch
 * clears them and then builds a fully set-up FishGarden that most tests use. Work the game posts
 * to the main looper only runs when a test calls idle, so assertions on recorded calls come after
 * an idle.
 */
package jp.zalleno.android.fishgarden;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.Toast;

import com.android.vending.billing.BillingHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import jp.maru.android.common.AppPurchase;
import jp.maru.android.common.NativeCodeAD;
import jp.maru.android.common.NativeCodeLauncher;
import jp.maru.android.common.ShadowNativeCodeFromJava;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FishGardenTest {
    /** Play services reported available, as on a device that has them. */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class AvailablePlayServices {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * Kept so a test can pause, resume and destroy the same activity that game refers to.
     */
    private ActivityController<FishGarden> controller;
    private FishGarden game;

    @Before
    public void launch() {
        // Both resets come before the activity is built, so whatever its setup records or creates
        // lands in a cleared list and a fresh singleton.
        ShadowNativeCodeFromJava.reset();
        AppPurchase.releaseInstance();
        controller = Robolectric.buildActivity(FishGarden.class).setup();
        game = controller.get();
    }

    private static void idle() {
        // Advances the main looper's clock by two seconds, running every task posted or delayed
        // within that window, such as the billing stub's posted answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void launchGoesFromSplashToTheGameAndSetsItUp() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FishGarden.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Replaces the game from launch with one started from the splash's own intent, so the
        // checks below cover the path a real launch takes.
        game = Robolectric.buildActivity(FishGarden.class, next).setup().get();
        assertEquals(AudioManager.STREAM_MUSIC, game.getVolumeControlStream());
        assertNotNull(game.getSharedPreferences("amoadsdk", Context.MODE_PRIVATE).getString("uuid", null));
        // ScoreCenter was initialised with the app: its rankings can show.
        NativeCodeLauncher.showRankings();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Rankings"));
        // Play services answer SERVICE_INVALID here: no push sign-up.
        idle();
        // An empty list also shows that the setup above recorded no native call at all.
        assertEquals(Collections.emptyList(), ShadowNativeCodeFromJava.calls);
    }

    @Test
    @Config(shadows = AvailablePlayServices.class)
    public void withPlayServicesThePushIdGoesToTheGame() throws Exception {
        // Waits in real time as well as looper time: up to 50 rounds of a 20 ms sleep plus an
        // idle, about one second, stopping as soon as any call is recorded.
        for (int i = 0; i < 50 && ShadowNativeCodeFromJava.calls.isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, ShadowNativeCodeFromJava.calls.size());
        // The pattern needs a non-empty argument; the messaging stub gives a random UUID as the
        // id.
        assertTrue(ShadowNativeCodeFromJava.calls.get(0).matches("setRegistrationId\\(.+\\)"));
    }

    @Test
    public void withAGLViewTheGameRelaunchesThroughTheSplash() {
        // Set before create so that existOpenGLView already answers true while onCreate runs; only
        // create is called, not the full setup.
        ShadowNativeCodeFromJava.openGLView = true;
        FishGarden again = Robolectric.buildActivity(FishGarden.class).create().get();
        AlarmManager alarms = (AlarmManager) again.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // Nothing idles between scheduling and this check, so Robolectric's clock has not moved
        // and the trigger must be exactly 100 ms later.
        assertEquals(ShadowSystem.currentTimeMillis() + 100, alarm.triggerAtTime);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(again.isFinishing());
        // The shadow only records the kill, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void lifecycleFollowsForegroundAndDestroyReleasesPurchases() {
        assertTrue(game.foreground);
        controller.pause();
        assertFalse(game.foreground);
        controller.resume();
        assertTrue(game.foreground);

        // Taken before destroy so that it can be compared with what sharedInstance gives
        // afterwards.
        AppPurchase purchases = AppPurchase.sharedInstance();
        controller.pause().stop().destroy();
        assertNull(purchases.mHelper);
        // A different instance after destroy shows the singleton was released and gets built anew
        // on the next call.
        assertNotSame(purchases, AppPurchase.sharedInstance());
    }

    @Test
    public void storagePermission() {
        assertFalse(NativeCodeLauncher.checkStragePermission());
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(NativeCodeLauncher.checkStragePermission());
    }

    @Test
    public void storagePermissionAfterADenialShowsTheToastInstead() {
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertFalse(NativeCodeLauncher.checkStragePermission());
        // With the rationale flag set, the check asks for nothing and shows the long toast below
        // instead.
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertEquals("パーミッションがOFFになっています。", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void tweetResultTellsTheGameOnlyForParamFourOrEight() {
        game.onActivityResult(555, Activity.RESULT_OK, null);
        idle();
        assertEquals(Collections.emptyList(), ShadowNativeCodeFromJava.calls);

        // The same result, with the container's param set to 4, now reaches the game as
        // postedTweet.
        NativeCodeAD.getViewContainer().setParamInt(4);
        game.onActivityResult(555, Activity.RESULT_OK, null);
        idle();
        assertEquals(Arrays.asList("postedTweet()"), ShadowNativeCodeFromJava.calls);
    }

    @Test
    public void purchaseResultGoesToTheBillingHelperFirst() {
        NativeCodeAD.getViewContainer().setParamInt(4);
        // The billing stub answers this flow with a posted not-paid result; the paid result below
        // is handled first, which clears the pending listener, so the posted answer later finds no
        // listener and adds no buyCancel.
        NativeCodeLauncher.purchase(3);
        Intent paid = new Intent()
                .putExtra(BillingHelper.RESPONSE_PURCHASE_DATA, "{\"productId\":\"item3\"}")
                .putExtra(BillingHelper.RESPONSE_DATA_SIGNATURE, "sig3");
        game.onActivityResult(AppPurchase.REQUEST_CODE_PURCHASE, Activity.RESULT_OK, paid);
        idle();
        // The arguments keep the order signature then data, taken from the intent's two extras.
        assertEquals(Arrays.asList("checkReceipt(sig3, {\"productId\":\"item3\"})"), ShadowNativeCodeFromJava.calls);
    }
}
