/*
 * IOException for failed response conversion; code is always -1 and the message field is empty.
 */
package com.solmetec.mkz.common.retrofit;

import java.io.IOException;

public class ConvertException extends IOException {
    public final int code;
    public final String message;

    public ConvertException(String message) {
        super(message);
        this.code = -1;
        this.message = "";
    }

}
