// Stand-in for the maker's native media engine: local statistics, empty.
package com.calvofen.android.media.stats;

public class LocalStats {
}
