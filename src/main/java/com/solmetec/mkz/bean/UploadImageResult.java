package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

/**
 * 上传图片的地址
 */
@Keep
public class UploadImageResult {
    private String url;

    public String getUrl() {
        return url;
    }
}
