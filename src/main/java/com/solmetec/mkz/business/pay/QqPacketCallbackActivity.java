/*
 * Receives payment results from the QQ open-pay SDK. onCreate and onNewIntent hand the current
 * intent to the open API, which calls back onOpenResponse. That method sends a local pay-result
 * broadcast only for a successful PayResponse, then finishes the activity.
 */
package com.solmetec.mkz.business.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class QqPacketCallbackActivity extends Activity implements IOpenApiListener {

    private IOpenApi openApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
        openApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent, so later reads see the same data the
        // open API was given.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }

    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        boolean successFlag = false;
        if (baseResponse != null && baseResponse instanceof PayResponse) {
            successFlag = ((PayResponse) baseResponse).isSuccess();
        }
        if (successFlag) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.solmetec.mkz.qq.PAY_RESULT"));
        }
        // Finishes on every response, so a failed, null or non-payment response closes the screen
        // without any broadcast.
        finish();
    }
}
