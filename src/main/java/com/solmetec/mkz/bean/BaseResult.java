package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

/**
 * code and message of a server response; "200" is success.
 */
@Keep
public class BaseResult {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return "200".equals(code);
    }
}
