/*
 * Tagged logger: e writes only when not muted and the level is at most Log.ERROR, so a level of
 * Log.ASSERT silences it.
 */
package calvofen.com.sdk.utils;

import android.util.Log;

public class Twig {
    private final int _level;
    private final String _tag;
    private final boolean _muted;

    public Twig(int level, String tag, boolean muted) {
        _level = level;
        _tag = tag;
        _muted = muted;
    }

    public void e(String message) {
        if (!_muted && _level <= Log.ERROR) {
            Log.e(_tag, message);
        }
    }
}
