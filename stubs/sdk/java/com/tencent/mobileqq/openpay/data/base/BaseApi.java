package com.tencent.mobileqq.openpay.data.base;

import android.os.Bundle;

/**
 * Stand-in for the QQ wallet SDK's BaseApi (not served by any registry): a request to the QQ app.
 */
public abstract class BaseApi {

    public String appId;
    public String serialNumber;
    public String callbackScheme;

    public abstract String getApiName();

    /** True when every field the request needs is set. */
    public abstract boolean checkParams();

    /** Writes the request's fields into the intent extras sent to the QQ app. */
    public void toBundle(Bundle bundle) {
        bundle.putString("appId", appId);
        bundle.putString("serialNumber", serialNumber);
        bundle.putString("callbackScheme", callbackScheme);
    }
}
