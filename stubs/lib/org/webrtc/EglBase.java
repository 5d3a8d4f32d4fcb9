// Stand-in for WebRTC's EglBase, a renderer that can't be had here: it only hands out a context.
package org.webrtc;

public class EglBase {
    public static class Context {
    }

    private final Context _context = new Context();

    public Context getEglBaseContext() {
        return _context;
    }
}
