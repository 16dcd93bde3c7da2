/*
 * Stand-in for the icon ad service's loader (jp.maru.mrd.IconLoader). No ad server is reached:
 * while it runs it hands a plain content to each of its cells under its key, on the UI thread;
 * stopped, it hands nothing.
 */
package jp.maru.mrd;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class IconLoader<T> {
    private final Map<T, IconCell> _cells = new LinkedHashMap<T, IconCell>();
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private boolean _running = false;

    public void addIconCell(T key, IconCell cell) {
        _cells.put(key, cell);
    }

    public void startLoading() {
        _running = true;
        _handler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                for (Map.Entry<T, IconCell> entry : _cells.entrySet()) {
                    if (_running) {
                        entry.getValue().iconLoaderDidReceiveContent((IconLoader<Integer>) IconLoader.this, (Integer) entry.getKey(), new IconContent());
                    }
                }
            }
        });
    }

    public void stopLoading() {
        _running = false;
    }
}
