/*
 * Asserts nothing: its only output is printed lines, and a failure shows up as an exception from a
 * launch or a lookup.
 */
package jp.zalleno.android.fishgarden;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): does the host's part only. It launches the manifest's launcher activity in
 * Robolectric, follows it to the activity it hands on to, and prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static Activity launch(Intent intent) throws Exception {
        // The class comes by reflection from the intent's component, so any activity the manifest
        // names works; asSubclass throws if it is not an Activity.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("started " + type.getName());
        return activity;
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry; without one it is null and
        // launch fails.
        Activity launcher = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Runs work the launcher posted, so the activity it hands on to has been started;
        // otherwise the next intent is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println(launcher.getClass().getSimpleName() + " finishing: " + launcher.isFinishing());
        Activity next = launch(shadowOf(launcher).getNextStartedActivity());
        System.out.println(next.getClass().getSimpleName() + " is up: finishing " + next.isFinishing()
                + ", volume stream " + next.getVolumeControlStream());
    }
}
