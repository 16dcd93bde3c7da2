/*
 * Activity that shows the page named by the "url" intent extra in a full-window WebView under a
 * custom title bar, with the optional "title" extra shown in that bar. onCreate builds the WebView
 * and the offline alert. onStart then either loads the URL or shows the alert, depending on
 * whether mobile data or Wi-Fi is connected. Leaving through the alert's OK button, a load error
 * or the back key all go through onBackPressed, which stops loading before finishing.
 */
package jp.maru.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import jp.zalleno.android.fishgarden.R;

public class FullScreenWebView extends Activity {

	private WebView _webView = null;
	private AlertDialog _alert = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before _setWebView calls setContentView; the custom
		// title layout is applied below, after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		_setWebView();
		_setAlertDialog();

		// set custom title bar.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		// if title is specified, set the title value to the title bar.
		if ( getIntent().hasExtra("title") ) {
			TextView titleText = findViewById(R.id.title_text);
			titleText.setText(getIntent().getStringExtra("title"));
		}

	}

	private void _setWebView() {
		_webView = new WebView(getApplicationContext());
		_webView.setWebViewClient(new MaruWebViewClient());
        _webView.getSettings().setBuiltInZoomControls(true);
    	_webView.getSettings().setAllowFileAccess(false);
    	_webView.getSettings().setAppCacheEnabled(false);
    	// Every load goes to the network instead of the cache.
    	_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    	_webView.setLayoutParams( new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT) );
    	setContentView( _webView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT) );
	}
	private void _setAlertDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(NativeCodeFromJava.localizeMessage(92));
		alertDialogBuilder.setMessage(NativeCodeFromJava.localizeMessage(53));
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_alert.dismiss();
				onBackPressed();
			}
		});
		_alert = alertDialogBuilder.create();
	}

	/**
	 * Runs on every start, so coming back to this activity loads the URL again or shows the alert
	 * again.
	 */
	@Override
	protected void onStart() {
		if ( !isNetworkConnected() ) { // network is not available.
			if ( _alert == null ) {
				_setAlertDialog();
			}
			if (_alert != null) {
				_alert.show();
			}
		} else {
			if ( _webView == null ) {
				_setWebView();
			}
			if ( _webView != null ) {
				_webView.loadUrl(getIntent().getStringExtra("url"));
			}
		}
		super.onStart();
	}

    /**
     * True when mobile data is connected; otherwise Wi-Fi decides. A missing NetworkInfo counts as
     * not connected.
     */
    private boolean isNetworkConnected()
    {
        ConnectivityManager conMan = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo == null || mobileInfo.getState() != NetworkInfo.State.CONNECTED )
        {
            // check if wifi is connected.
            NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ( wifiInfo == null || wifiInfo.getState() != NetworkInfo.State.CONNECTED )
            	return false; // both 3g and wifi is not connected, so return false.
        }
        return true;
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		_webView.stopLoading();
		super.onBackPressed();
	}

	private class MaruWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Math.min keeps substring in range for URLs shorter than seven characters. mailto
			// links go to a mail app through ACTION_SENDTO and the current page reloads, while any
			// other URL loads in this same WebView. Returning true keeps the WebView from handling
			// the URL itself.
			String scheme = url.substring(0, Math.min(7, url.length()));
			if (scheme.equals("mailto:")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(intent);
				webView.reload();
			} else {
        		webView.loadUrl(url);
			}
        	return true;
        }
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error closes the activity through onBackPressed.
			onBackPressed();
		}
	}

}
