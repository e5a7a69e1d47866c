// Stand-in for the Brightcove player SDK, which is not served: the offline catalog and its builder.
package com.brightcove.player.edge;

import android.content.Context;

import com.brightcove.player.event.EventEmitter;

import java.io.File;

/** Works from the downloads store on the device; the base URL and account are not needed for that. */
public class OfflineCatalog extends AbstractOfflineCatalog {
    private OfflineCatalog(Context context, DownloadFileCreator fileCreator) {
        super(context, fileCreator);
    }

    public static class Builder {
        private final Context context;
        private DownloadFileCreator fileCreator;

        public Builder(Context context, EventEmitter eventEmitter, String accountId) {
            this.context = context;
            this.fileCreator = () -> new File(context.getFilesDir(), "downloads");
        }

        /**
         * Ignored here; the SDK's offline catalog also looks videos up online and sends those
         * requests to this URL.
         */
        public Builder setBaseURL(String baseUrl) {
            return this;
        }

        public Builder setDownloadFileCreator(DownloadFileCreator fileCreator) {
            this.fileCreator = fileCreator;
            return this;
        }

        public OfflineCatalog build() {
            return new OfflineCatalog(context, fileCreator);
        }
    }
}
