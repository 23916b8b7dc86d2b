package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

/**
 * Stand-in for the QQ wallet SDK's IOpenApiListener (not served by any registry): the callback
 * the app implements to receive the response read from the QQ app's callback intent.
 */
public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
