package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

/**
 * Stand-in for the QQ wallet SDK's IOpenApi (not served by any registry): the app's handle on the
 * QQ app for wallet payments. See OpenApiFactory for what this stand-in does.
 */
public interface IOpenApi {

    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String apiName);

    /** Hands the request to the QQ app; false when it could not be sent. */
    boolean execApi(BaseApi api);

    /** Reads the QQ app's callback intent and passes its response to the listener; false if none. */
    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
