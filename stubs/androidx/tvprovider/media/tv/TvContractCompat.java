// Stand-in for androidx.tvprovider (TvContractCompat), which is not on Maven Central: the Watch Next table's URIs.
package androidx.tvprovider.media.tv;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Only the Watch Next table is kept here, unlike the library class, which also covers channels and
 * other program tables.
 */
public final class TvContractCompat {
    private TvContractCompat() {
    }

    public static Uri buildWatchNextProgramUri(long watchNextProgramId) {
        return ContentUris.withAppendedId(WatchNextPrograms.CONTENT_URI, watchNextProgramId);
    }

    public static final class WatchNextPrograms {
        public static final Uri CONTENT_URI = Uri.parse("content://android.media.tv/watch_next_program");

        private WatchNextPrograms() {
        }
    }
}
