package jp.maru.android.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * A web view laid over the game. Its width and height are perW and perH of the game's view, its
 * top lies perY of that height down, and it is centred across.
 */
public class CustomWebView {
    private final Activity _activity;
    private final float _perW;
    private final float _perH;
    private final float _perY;
    private WebView _webView = null;

    public CustomWebView(float perW, float perH, float perY) {
        _activity = Cocos2dxActivity.mActivity;
        _perW = perW;
        _perH = perH;
        _perY = perY;
    }

    /**
     * Lays the view over the game if it is not there, and loads url.
     */
    public void start(final String url) {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                if (_webView == null) {
                    _webView = new WebView(_activity);
                }
                if (_webView.getParent() == null) {
                    View game = _activity.findViewById(android.R.id.content);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            (int) (game.getWidth() * _perW), (int) (game.getHeight() * _perH),
                            Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    params.topMargin = (int) (game.getHeight() * _perY);
                    _activity.addContentView(_webView, params);
                }
                _webView.loadUrl(url);
            }
        });
    }

    public void hide() {
        _setVisibility(View.INVISIBLE);
    }

    public void show() {
        _setVisibility(View.VISIBLE);
    }

    /**
     * Takes the view away from the game.
     */
    public void close() {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                if (existWebView()) {
                    _webView.stopLoading();
                    ((ViewGroup) _webView.getParent()).removeView(_webView);
                }
            }
        });
    }

    /**
     * True while the view is laid over the game, shown or hidden.
     */
    public boolean existWebView() {
        return _webView != null && _webView.getParent() != null;
    }

    private void _setVisibility(final int visibility) {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                if (_webView != null) {
                    _webView.setVisibility(visibility);
                }
            }
        });
    }
}
