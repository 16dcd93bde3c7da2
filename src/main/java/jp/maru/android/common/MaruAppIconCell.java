/*
 * IconCell that remembers the last IconContent delivered by its IconLoader, so callers can read it
 * through getMyIconContent. The failure and clear callbacks reset it to null before passing on to
 * IconCell, so the getter returns null until content arrives.
 */
package jp.maru.android.common;

import android.content.Context;
import android.util.AttributeSet;

import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconContent;
import jp.maru.mrd.IconLoader;

public class MaruAppIconCell extends IconCell {
	
	private IconContent _myContent;
	
	public MaruAppIconCell(Context context, AttributeSet attr) {
		super(context, attr);

	}

	public IconContent getMyIconContent()
	{
		return _myContent;
	}
	
	@Override
	public void iconLoaderDidReceiveContent (IconLoader<Integer> iconLoader, Integer objKey, IconContent iconContent) {
		_myContent = iconContent;
		super.iconLoaderDidReceiveContent(iconLoader, objKey, iconContent);
	}
	
	@Override
	public void iconLoaderDidFailToLoad (IconLoader<Integer> iconLoader, Integer objKey) {
		_myContent = null;
		super.iconLoaderDidFailToLoad(iconLoader, objKey);
	}
	
	@Override
	public void iconLoaderClearContent (IconLoader<Integer> iconLoader, Integer objKey) {
		_myContent = null;
		super.iconLoaderClearContent(iconLoader, objKey);
	}
	
}
