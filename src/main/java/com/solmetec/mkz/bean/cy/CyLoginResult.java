/*
 * Holds a login response's access token, its expiry as a long and an error message. Success
 * depends only on whether a token came back.
 */
package com.solmetec.mkz.bean.cy;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.solmetec.mkz.common.MkzConvertNoData;

/**
 * <pre>
 *     desc   : 畅言登录 result
 * </pre>
 */

@Keep
public class CyLoginResult extends MkzConvertNoData<CyLoginResult> {

    private String access_token;
    private long expires_in;
    private String error_msg;

    public String getToken() {
        return access_token;
    }

    public long getExpireTime() {
        return expires_in;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    /**
     * Counts the login as successful when the token is non-null and non-empty; error_msg is not
     * checked.
     */
    public boolean isSuccess() {
        return !TextUtils.isEmpty(access_token);
    }
}
