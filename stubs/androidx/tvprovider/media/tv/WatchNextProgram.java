// Stand-in for androidx.tvprovider (WatchNextProgram), which is not on Maven Central: one row of the
// TV provider's Watch Next table, read from a cursor and written as content values.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Keeps every column in one ContentValues map as the library does, but knows only the columns in
 * PROJECTION and offers only some of the library's getters.
 */
public final class WatchNextProgram {
    private static final String ID = "_id";
    private static final String INTERNAL_PROVIDER_ID = "internal_provider_id";
    private static final String TITLE = "title";
    private static final String INTERNAL_PROVIDER_DATA = "internal_provider_data";

    public static final String[] PROJECTION = {
        ID, INTERNAL_PROVIDER_ID, "type", TITLE, "short_description", "poster_art_uri", "poster_art_aspect_ratio",
        "release_date", "duration_millis", "last_playback_position_millis", "episode_display_number",
        "season_display_number", "season_title", "last_engagement_time_utc_millis", "watch_next_type",
        "intent_uri", INTERNAL_PROVIDER_DATA,
    };

    private final ContentValues values;

    private WatchNextProgram(ContentValues values) {
        this.values = values;
    }

    /**
     * Keeps every column that is not a blob as text, where the library reads each column through
     * its typed cursor getter; the ContentValues getters below turn numeric text back into
     * numbers.
     */
    public static WatchNextProgram fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (String column : PROJECTION) {
            int index = cursor.getColumnIndex(column);
            if (index < 0 || cursor.isNull(index)) continue;
            if (cursor.getType(index) == Cursor.FIELD_TYPE_BLOB) values.put(column, cursor.getBlob(index));
            else values.put(column, cursor.getString(index));
        }
        return new WatchNextProgram(values);
    }

    public long getId() {
        Long id = values.getAsLong(ID);
        return id == null ? -1L : id;
    }

    public String getInternalProviderId() {
        return values.getAsString(INTERNAL_PROVIDER_ID);
    }

    public String getTitle() {
        return values.getAsString(TITLE);
    }

    /**
     * A row without a position gives 0 in this stub, unlike the library, which returns -1 for a
     * missing value.
     */
    public int getLastPlaybackPositionMillis() {
        Integer millis = values.getAsInteger("last_playback_position_millis");
        return millis == null ? 0 : millis;
    }

    public byte[] getInternalProviderDataByteArray() {
        return values.getAsByteArray(INTERNAL_PROVIDER_DATA);
    }

    /** The row to insert or update; the row id is the provider's own. */
    public ContentValues toContentValues() {
        ContentValues row = new ContentValues(values);
        row.remove(ID);
        return row;
    }

    @Override
    public String toString() {
        return "WatchNextProgram" + values;
    }

    public static final class Builder {
        private final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        public Builder(WatchNextProgram program) {
            values = new ContentValues(program.values);
        }

        public Builder setInternalProviderId(String id) { values.put(INTERNAL_PROVIDER_ID, id); return this; }

        public Builder setType(int type) { values.put("type", type); return this; }

        public Builder setTitle(String title) { values.put(TITLE, title); return this; }

        public Builder setDescription(String description) { values.put("short_description", description); return this; }

        public Builder setPosterArtUri(Uri uri) { values.put("poster_art_uri", uri == null ? null : uri.toString()); return this; }

        public Builder setPosterArtAspectRatio(int ratio) { values.put("poster_art_aspect_ratio", ratio); return this; }

        public Builder setReleaseDate(String date) { values.put("release_date", date); return this; }

        public Builder setDurationMillis(int millis) { values.put("duration_millis", millis); return this; }

        public Builder setLastPlaybackPositionMillis(int millis) { values.put("last_playback_position_millis", millis); return this; }

        public Builder setEpisodeNumber(int number) { values.put("episode_display_number", String.valueOf(number)); return this; }

        public Builder setSeasonNumber(int number) { values.put("season_display_number", String.valueOf(number)); return this; }

        public Builder setSeasonTitle(String title) { values.put("season_title", title); return this; }

        public Builder setLastEngagementTimeUtcMillis(long millis) { values.put("last_engagement_time_utc_millis", millis); return this; }

        public Builder setWatchNextType(int type) { values.put("watch_next_type", type); return this; }

        public Builder setIntentUri(Uri uri) { values.put("intent_uri", uri == null ? null : uri.toString()); return this; }

        public Builder setInternalProviderData(byte[] data) { values.put(INTERNAL_PROVIDER_DATA, data); return this; }

        public WatchNextProgram build() {
            return new WatchNextProgram(new ContentValues(values));
        }
    }
}
