// Stand-in for the Brightcove player SDK, which is not served: the answer to a catalog video lookup.
package com.brightcove.player.edge;

import android.util.Log;

import com.brightcove.player.model.Video;

import java.util.List;

public abstract class VideoListener {
    public abstract void onVideo(Video video);

    /** Logs the errors; overriders may call it before their own handling. */
    public void onError(List<CatalogError> errors) {
        Log.e("Catalog", "Video lookup failed: " + errors);
    }
}
