package com.solmetec.mkz.business.record;

import android.support.annotation.Keep;

/**
 * Reply of the record calls: the server's code and message.
 */
@Keep
public class RecordResponse {
    public int code;
    public String message;
}
