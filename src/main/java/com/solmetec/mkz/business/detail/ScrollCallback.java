/*
 * Reports a list's first visible item, visible count and total count.
 */
package com.solmetec.mkz.business.detail;

public interface ScrollCallback {
    void onScrolled2(int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
