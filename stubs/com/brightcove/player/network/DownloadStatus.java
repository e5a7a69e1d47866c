// Stand-in for the Brightcove player SDK, which is not served: the state of one video download.
package com.brightcove.player.network;

public class DownloadStatus {
    public static final int STATUS_PAUSED = -4;
    public static final int STATUS_WAITING_FOR_NETWORK = -3;
    public static final int STATUS_NOT_QUEUED = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_COMPLETE = 8;
    public static final int STATUS_ERROR = 16;

    private final int code;
    private final long bytesDownloaded;
    private final long maxSize;
    private final int reasonMessage;

    public DownloadStatus() {
        this(STATUS_NOT_QUEUED, 0L, 0L, 0);
    }

    public DownloadStatus(int code, long bytesDownloaded, long maxSize, int reasonMessage) {
        this.code = code;
        this.bytesDownloaded = bytesDownloaded;
        this.maxSize = maxSize;
        this.reasonMessage = reasonMessage;
    }

    public int getCode() {
        return code;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public long getMaxSize() {
        return maxSize;
    }

    /** Percent downloaded, 0 to 100. */
    public double getProgress() {
        return maxSize > 0 ? bytesDownloaded * 100.0 / maxSize : 0.0;
    }

    /** String resource telling why a download failed; 0 when it did not. */
    public int getReasonMessage() {
        return reasonMessage;
    }

    @Override
    public String toString() {
        return "DownloadStatus(" + code + ", " + bytesDownloaded + "/" + maxSize + ")";
    }
}
