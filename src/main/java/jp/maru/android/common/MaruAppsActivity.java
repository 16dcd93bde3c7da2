/*
 * Activity that shows a fixed link page in a WebView with JavaScript off and sends any tapped link
 * to another app through ACTION_VIEW. onStart loads the page when mobile data or Wi-Fi is up;
 * otherwise it shows an alert whose OK button leaves the activity. The isLinkClicked flag and the
 * spinner dialog work together: a tap sets the flag and shows the spinner, onPause hides the
 * spinner once the other app takes over, and onResume clears the flag so a new tap is accepted.
 */
package jp.maru.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class MaruAppsActivity extends Activity {

    private static final String URL = "http://apps-link.example/a/";
    private WebView webView;
    private AlertDialog alert;
    private ProgressDialog spinner;
    /**
     * Set by the first link tap and cleared in onResume, so repeated taps made before the launched
     * app appears start only one intent.
     */
    private boolean isLinkClicked = false;

    private static final String LOADING_STRING = "Loading...";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setWebView();
        setAlertDialog();
    }

    /**
     * Runs on every start, so coming back from a launched app loads the page again.
     */
    @Override
    protected void onStart() {
        if (!isNetworkConnected()) { // network is not available.
            if (alert == null) {
                setAlertDialog();
            }
            if (alert != null) {
                alert.show();
            }
        } else {
            if (webView == null) {
                setWebView();
            }
            if (webView != null) {
                webView.loadUrl(URL);
                }
        }
        super.onStart();
    }

    private void setAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(NativeCodeFromJava.localizeMessage(92));
        alertDialogBuilder.setMessage(NativeCodeFromJava.localizeMessage(53));
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
                onBackPressed();
            }
        });
        alert = alertDialogBuilder.create();
    }

    @Override
    protected void onResume() {
        isLinkClicked = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Hides the spinner shown for a link tap once the launched app covers this one.
        dismissLoadingDialog();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        dismissLoadingDialog();
        webView.stopLoading();
        super.onBackPressed();
    }

    private void setWebView() {
        webView = new WebView(getApplicationContext());
        webView.setWebViewClient(new MaruWebViewClient());
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(false);
        // Cached content is used whenever present, even if expired; the network is used only when
        // nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                                   FrameLayout.LayoutParams.FILL_PARENT,
                                   FrameLayout.LayoutParams.FILL_PARENT));
        setContentView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        }

    private void showLoadingDialog() {
        // A new dialog is made on each call; the one held in spinner is dismissed before it is replaced.
        dismissLoadingDialog();
        spinner=new ProgressDialog(this);
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage(LOADING_STRING);
        spinner.show();
    }

    /**
     * Does nothing when no dialog has been shown yet or it is already hidden, so the page
     * callbacks, onPause and onBackPressed can all call it.
     */
    public void dismissLoadingDialog() {
         if ( spinner != null && spinner.isShowing() ) {
              spinner.dismiss();
             }
        }

    private boolean isNetworkConnected()
    {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo == null || mobileInfo.getState() != NetworkInfo.State.CONNECTED ) {
            // check if wifi is connected.
            NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ( wifiInfo == null || wifiInfo.getState() != NetworkInfo.State.CONNECTED ) {
                return false; // both 3g and wifi is not connected, so return false.
                }
            }
        return true;
        }

    private class MaruWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the first tap since the last onResume opens the link and shows the spinner.
            // Later taps are swallowed, and returning true in both cases keeps the page itself
            // from navigating.
            if (!isLinkClicked) {
                isLinkClicked = true;
                showLoadingDialog();
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start, including the load from onStart, shows the spinner; onPageFinished,
            // onPause or onBackPressed hides it.
            showLoadingDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // Any other error closes the activity, and onBackPressed also hides the spinner.
            super.onReceivedError(view, errorCode, description, failingUrl);
            // ERROR_UNSUPPORTED_SCHEME の場合は無視する
            if (errorCode != ERROR_UNSUPPORTED_SCHEME) {
                onBackPressed();
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissLoadingDialog();
        }
    }
}
