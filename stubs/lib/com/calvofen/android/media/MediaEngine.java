// Stand-in for the maker's native media engine: the listener type only.
package com.calvofen.android.media;

public class MediaEngine {
    public interface StreamListener {
    }
}
