package com.tencent.mobileqq.openpay.data.pay;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

/**
 * Stand-in for the QQ wallet SDK's PayApi (not served by any registry): a payment request built
 * from the server's order.
 */
public class PayApi extends BaseApi {

    public static final String API_NAME = "pay";

    public String nonce;
    public long timeStamp;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String bargainorId;
    public String sig;
    public String sigType;

    @Override
    public String getApiName() {
        return API_NAME;
    }

    @Override
    public boolean checkParams() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(nonce) && timeStamp > 0
                && !TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(bargainorId)
                && !TextUtils.isEmpty(sig) && !TextUtils.isEmpty(sigType)
                && !TextUtils.isEmpty(callbackScheme);
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("nonce", nonce);
        bundle.putLong("timeStamp", timeStamp);
        bundle.putString("tokenId", tokenId);
        bundle.putString("pubAcc", pubAcc);
        bundle.putString("pubAccHint", pubAccHint);
        bundle.putString("bargainorId", bargainorId);
        bundle.putString("sig", sig);
        bundle.putString("sigType", sigType);
    }
}
