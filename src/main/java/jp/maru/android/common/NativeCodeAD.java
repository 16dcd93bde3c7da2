package jp.maru.android.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.maru.mrd.IconLoader;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The icon ads ("marucon") laid over the game: one view container holding the cells of one icon
 * loader, which runs while the game is in the foreground.
 */
public class NativeCodeAD {
    private static final int ICON_COUNT = 4;

    private static ViewContainer _viewContainer = null;
    private static IconLoader<Integer> _iconLoader = null;

    /**
     * The view laid over the game that holds the icon cells, with an int param that the native
     * game sets (0 until then).
     */
    public static class ViewContainer extends LinearLayout {
        private int _paramInt = 0;

        public ViewContainer(Context context) {
            super(context);
        }

        public int getParamInt() {
            return _paramInt;
        }

        public void setParamInt(int paramInt) {
            _paramInt = paramInt;
        }
    }

    public static ViewContainer getViewContainer() {
        return _viewContainer;
    }

    /**
     * Lays the container and its cells over the running activity the first time, then starts the
     * loader.
     */
    public static void resumeMarucon() {
        Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
        if (_viewContainer == null || _viewContainer.getContext() != activity) {
            _viewContainer = new ViewContainer(activity);
            _iconLoader = new IconLoader<Integer>();
            for (int i = 0; i < ICON_COUNT; i++) {
                MaruAppIconCell cell = new MaruAppIconCell(activity, null);
                _viewContainer.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                _iconLoader.addIconCell(i, cell);
            }
            activity.addContentView(_viewContainer, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        _iconLoader.startLoading();
    }

    public static void pauseMarucon() {
        if (_iconLoader != null) {
            _iconLoader.stopLoading();
        }
    }
}
