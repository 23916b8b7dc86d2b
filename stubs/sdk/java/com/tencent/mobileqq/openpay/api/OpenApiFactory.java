package com.tencent.mobileqq.openpay.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mobileqq.openpay.data.base.BaseApi;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

/**
 * Stand-in for the QQ wallet SDK's OpenApiFactory (not served by any registry). It reaches no
 * wallet service: the QQ app counts as installed only when the device has its package, a request
 * is sent to that app as a plain VIEW intent carrying the request's fields, and the callback
 * intent is read back into a PayResponse. A callback that carries no result code answers unpaid,
 * so nothing in this stand-in makes a payment succeed.
 */
public final class OpenApiFactory {

    /** Package name of the QQ app. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** Extra keys of the callback intent. */
    public static final String EXTRA_API_NAME = "openpay_api_name";
    public static final String EXTRA_RET_CODE = "openpay_ret_code";
    public static final String EXTRA_RET_MSG = "openpay_ret_msg";
    public static final String EXTRA_SERIAL_NUMBER = "openpay_serial_number";

    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new OpenApi(context.getApplicationContext(), appId);
    }

    private static final class OpenApi implements IOpenApi {
        private final Context context;
        private final String appId;

        OpenApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isMobileQQInstalled() {
            try {
                context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isMobileQQSupportApi(String apiName) {
            return isMobileQQInstalled() && PayApi.API_NAME.equals(apiName);
        }

        @Override
        public boolean execApi(BaseApi api) {
            if (api == null || !api.checkParams() || !isMobileQQInstalled()) {
                return false;
            }
            Uri.Builder uri = new Uri.Builder().scheme("mqqapi").authority("wallet").appendPath(api.getApiName())
                    .appendQueryParameter("app_id", appId);
            Bundle fields = new Bundle();
            api.toBundle(fields);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(QQ_PACKAGE)
                    .putExtras(fields).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IOpenApiListener listener) {
            if (intent == null || listener == null || !intent.hasExtra(EXTRA_API_NAME)) {
                return false;
            }
            BaseResponse response = PayApi.API_NAME.equals(intent.getStringExtra(EXTRA_API_NAME))
                    ? new PayResponse() : new BaseResponse();
            response.apiName = intent.getStringExtra(EXTRA_API_NAME);
            response.retCode = intent.getIntExtra(EXTRA_RET_CODE, BaseResponse.RET_UNPAID);
            response.retMsg = intent.getStringExtra(EXTRA_RET_MSG);
            response.serialNumber = intent.getStringExtra(EXTRA_SERIAL_NUMBER);
            listener.onOpenResponse(response);
            return true;
        }
    }
}
