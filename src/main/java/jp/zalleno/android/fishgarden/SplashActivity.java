/*
 * Shows the splash drawable as the whole screen for one second, then starts FishGarden and
 * finishes itself, so Back from the game does not return here.
 */
package jp.zalleno.android.fishgarden;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

/**
 * The launcher: shows the splash image briefly, then starts the game and finishes.
 */
public class SplashActivity extends Activity
{
    /**
     * Delay before the game starts, in milliseconds: one second.
     */
    private static final long SPLASH_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageView splash = new ImageView(this);
        splash.setImageResource(R.drawable.splash);
        setContentView(splash);

        // The Handler is made on the main thread, so the start and finish run on the UI thread
        // after the delay.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(SplashActivity.this, FishGarden.class));
                finish();
            }
        }, SPLASH_MILLIS);
    }
}
