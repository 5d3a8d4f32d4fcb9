// Stand-in for the maker's native media engine: a stream, empty.
package com.calvofen.android.media;

public class MediaStream {
}
