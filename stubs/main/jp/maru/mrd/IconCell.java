/*
 * Stand-in for the icon ad service's cell (jp.maru.mrd.IconCell): a plain view that shows while it
 * holds delivered content and hides when its load fails or is cleared.
 */
package jp.maru.mrd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class IconCell extends View {
    public IconCell(Context context, AttributeSet attr) {
        super(context, attr);
        setVisibility(INVISIBLE);
    }

    public void iconLoaderDidReceiveContent(IconLoader<Integer> iconLoader, Integer objKey, IconContent iconContent) {
        setVisibility(VISIBLE);
    }

    public void iconLoaderDidFailToLoad(IconLoader<Integer> iconLoader, Integer objKey) {
        setVisibility(INVISIBLE);
    }

    public void iconLoaderClearContent(IconLoader<Integer> iconLoader, Integer objKey) {
        setVisibility(INVISIBLE);
    }
}
