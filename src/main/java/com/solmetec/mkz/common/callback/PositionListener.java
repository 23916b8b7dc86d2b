/*
 * Callback that reports a position change as a left and right limit.
 */
package com.solmetec.mkz.common.callback;

public interface PositionListener {
    void onPositionChanged(int leftLimit, int rightLimit);
}
