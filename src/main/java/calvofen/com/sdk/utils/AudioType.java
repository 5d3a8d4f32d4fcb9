/*
 * Sound kinds, each flagged whether it repeats; only RING loops.
 */
package calvofen.com.sdk.utils;

public enum AudioType {

    RING(true),
    HANGUP(false);

    private final boolean loop;

    AudioType(boolean shouldLoop) {

        loop = shouldLoop;
    }

    public boolean isLoop() {
        return loop;
    }
}
