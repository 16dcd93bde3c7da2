/*
 * Stand-in for the game's score server client (jp.maru.scorecenter.ScoreCenter). No server is
 * reached: posted scores are kept per board in memory, and show() puts them up in a toast.
 */
package jp.maru.scorecenter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreCenter {
    private static final ScoreCenter INSTANCE = new ScoreCenter();

    private final Map<String, List<String>> _scores = new LinkedHashMap<String, List<String>>();
    private Context _context;
    private boolean _logEnable = false;
    private boolean _keepViewCache = false;

    public static ScoreCenter getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        _context = context;
    }

    public void setLogEnable(boolean enable) {
        _logEnable = enable;
    }

    public void setKeepViewCacheEnable(boolean enable) {
        _keepViewCache = enable;
    }

    public void hello() {
        log("hello, keepViewCache=" + _keepViewCache);
    }

    public void postScore(String boardId, String score) {
        List<String> board = _scores.get(boardId);
        if (board == null) {
            board = new ArrayList<String>();
            _scores.put(boardId, board);
        }
        board.add(score);
        log("postScore " + boardId + " " + score);
    }

    public void show() {
        Toast.makeText(_context, "Rankings " + _scores, Toast.LENGTH_LONG).show();
    }

    private void log(String message) {
        if (_logEnable) {
            Log.d("ScoreCenter", message);
        }
    }
}
