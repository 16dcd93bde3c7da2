/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). The engine is
 * not rebuilt: this keeps the running activity, a plain content view where the game's GL view
 * would be, and the foreground flag. It has no GL thread, so runOnGLThread runs its task on the
 * app's UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    public static Cocos2dxActivity mActivity;

    public boolean foreground = false;

    public static Context getContext() {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The game's view: plain, filling the window.
        setContentView(new FrameLayout(this));
    }

    public void runOnGLThread(Runnable task) {
        runOnUiThread(task);
    }
}
