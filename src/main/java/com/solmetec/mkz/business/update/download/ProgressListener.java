/*
 * Callback that receives the cumulative bytes read, the total length, and whether the end was
 * reached.
 */
package com.solmetec.mkz.business.update.download;

interface ProgressListener {

    void onProgress(long bytesRead, long contentLength, boolean done);
}
