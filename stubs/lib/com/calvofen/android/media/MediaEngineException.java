// Stand-in for the maker's native media engine: its failure type.
package com.calvofen.android.media;

public class MediaEngineException extends Exception {
}
