/*
 * Holds the byte counts and percent from one progress callback; ApkDownloader fills a new instance
 * for each callback through these setters.
 */
package com.solmetec.mkz.business.update.download;

class DownloadProgress {
    private long totalBytes;
    private long bytesRead;
    private int percent;

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setBytesRead(long bytesRead) {
        this.bytesRead = bytesRead;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
