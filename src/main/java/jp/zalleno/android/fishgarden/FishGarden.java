/*
 * Hosts the Cocos2d-x game activity. On creation it either restarts the app through SplashActivity
 * when an OpenGL view already exists, or sets up GCM registration, music volume keys, the ad UUID
 * and the score center. Pause and resume are forwarded to native ad code, and destroy releases the
 * purchase singleton. Back presses and activity results are passed to native code or the purchase
 * helper before the default handling, and storage permission is checked and requested on demand.
 */
package jp.zalleno.android.fishgarden;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.amoad.amoadsdk.AMoAdSdk;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.maru.android.common.AppPurchase;
import jp.maru.android.common.NativeCodeAD;
import jp.maru.android.common.NativeCodeFromJava;
import jp.maru.android.common.NativeCodeLauncher;
import jp.maru.scorecenter.ScoreCenter;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FishGarden extends Cocos2dxActivity
{
	// Constants
	private static final int REQUEST_CODE_PERMISSION = 1;

	// Fields
	private GoogleCloudMessaging _gcm = null;

	static 
	{
    	// The native library is loaded in the static initializer so it is present before onCreate
    	// calls native-backed methods such as existOpenGLView.
    	System.loadLibrary("cocos2dcpp");
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

        // 既にOpenGLビューが生成されているときは、スプラッシュ画面から起動し直す。
    	boolean existView = NativeCodeFromJava.existOpenGLView();
    	if(existView) {
    		// An RTC alarm fires the splash pending intent 100 ms later, which outlives the
    		// process killed below; FLAG_CANCEL_CURRENT replaces any earlier pending intent with
    		// request code 0.
    		Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
    		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    		AlarmManager mgr = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pIntent);

    		this.finish();
    		// The process is killed right after finish, so the splash started by the alarm runs in
    		// a fresh process.
    		android.os.Process.killProcess(android.os.Process.myPid());
    	} else {
    		// Google Play Servicesが使えるときだけGCMに登録する
            if(NativeCodeLauncher.enableGooglePlayServices()) _registerInBackground();

            // 音量キーで音楽のボリュームを調整する
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

    		// サーバーにUUIDを送信する
    		AMoAdSdk.sendUUID(this);
    		
    		// スコアセンター初期化
    		ScoreCenter sc = ScoreCenter.getInstance();
    		sc.initialize(this.getApplicationContext());
    		// Score center logging follows BuildConfig.DEBUG, which is false, so logging is off.
    		sc.setLogEnable(BuildConfig.DEBUG);
    		sc.setKeepViewCacheEnable(true);
    		sc.hello();
    	}
    }

    /**
     * ストレージの許可をリクエストする。
     */
    public boolean permissionStorage() {
    	// 権限があるかどうか
		boolean permissionGranted =
		        ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
		                PackageManager.PERMISSION_GRANTED;
	    // Returns true at once when the permission is already held; every other path returns
	    // false, so callers must try again after the user grants it.
	    if(permissionGranted) {
	    	return true;
	    }

		// 以前許可を拒否されたことがある場合の処理
        boolean deniedBefore = ActivityCompat.shouldShowRequestPermissionRationale(
        		this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if(deniedBefore) {
	        final Activity activity = mActivity;
	        // The toast is posted to the UI thread so it can be shown even when this method is
	        // called from another thread.
	        activity.runOnUiThread(new Runnable() {
                public void run() {
            		Toast.makeText(activity, "パーミッションがOFFになっています。", Toast.LENGTH_LONG).show();
                }
            });
		} else {
			// 許可をリクエストする
			ActivityCompat.requestPermissions( this, new String[] {
			        android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE_PERMISSION );
		}

		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch(requestCode) {
	    case REQUEST_CODE_PERMISSION:
	    	break;
	    default:
	        break;
	    }
	}

    /**
     * registers with GCM servers asynchronously.
     */
    private void _registerInBackground() {
        // Registration runs on an AsyncTask because the GCM register call blocks on network I/O.
        new AsyncTask<Void, Void, Void>() {
        	@Override
        	protected Void doInBackground(Void... params) {
        		try {
        			// The GCM instance is created lazily once and kept in _gcm for later
        			// registrations.
        			if (_gcm == null) {
        				_gcm = GoogleCloudMessaging.getInstance(FishGarden.getContext());
        			}
        			
        			final String registrationId = _gcm.register("YOUR_GCM_SENDER_ID");
        			
        	    	// The registration id is handed to native code on the GL thread rather than
        	    	// the background thread.
        	    	mActivity.runOnGLThread(new Runnable() {
        	            public void run() {
        					NativeCodeFromJava.setRegistrationId(registrationId);
        	            }
        	        });
        		}
        		catch (IOException e) {
        		}
        		return null;
        	}
        	
        	@Override
        	protected void onPostExecute(Void result) {
        	}
        }.execute(null, null, null);
    }

    @Override
    protected void onDestroy() {
        // The purchase singleton is released before the base class tears down the activity.
        AppPurchase.releaseInstance();

        super.onDestroy();
    }

    //Pause&Resume
    @Override
    protected void onPause() {
        super.onPause();
        // The inherited foreground flag is cleared here and set again in onResume, alongside
        // pausing native ad code.
        foreground = false;

        NativeCodeAD.pauseMarucon();
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;

        NativeCodeAD.resumeMarucon();
    }
    	    
    @Override
    public void onBackPressed() {
    	// While the custom web view exists, the back key goes to native code instead of closing
    	// the activity.
    	if(NativeCodeLauncher._customWebViewInstance != null && 
    			NativeCodeLauncher._customWebViewInstance.existWebView()) {
    		NativeCodeFromJava.backPressedBridgeCpp();
    	} else {
        	super.onBackPressed();
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	//Pay
    	AppPurchase app = AppPurchase.sharedInstance();
        // The default handling and the check below run only when there is no purchase helper or
        // the helper did not consume this result.
        if (app.mHelper == null || !app.mHelper.handleActivityResult(requestCode, resultCode, data)) {        	
            super.onActivityResult(requestCode, resultCode, data);
            //Tweet
            if(requestCode == 555) {
            	// Only request code 555 with a container value of 8 or 4 leads to postedTweet; 0
            	// and any other value do nothing.
            	int code = NativeCodeAD.getViewContainer().getParamInt();
            	if(code != 0) {
            		if(code == 8 || code == 4) {
            			// A 1 ms delayed post on this thread's looper runs first, then the call is
            			// handed to the GL thread.
            			new Handler().postDelayed(
	            			new Runnable() {
	            				public void run() {
	                		        mActivity.runOnGLThread(new Runnable() {
	                		            public void run() {
		                                	NativeCodeFromJava.postedTweet();
	                		            }
	                		        });
	            				}
	            			}, 1);
            		}
            	}
            }
        }
    }
}
