// Stand-in for WebRTC's VideoRenderer, a renderer that can't be had here: the type only.
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
    }
}
