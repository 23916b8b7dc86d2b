/*
 * Holds a sign-in status code as an int on top of the shared result type. convert builds it from a
 * JSON envelope with code, message and an optional data object.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.mkz.common.retrofit.ConvertData;

/**
 * <pre>
 *     desc   : 签到
 * </pre>
 */
@Keep
public class UserSignStatus extends BaseResult implements ConvertData<UserSignStatus> {
    /**
     * 签到状态
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public UserSignStatus convert(JsonElement jsonElement) throws Exception {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        String code = jsonObject.get(("code")).getAsString();
        String msg = jsonObject.get(("message")).getAsString();
        if (jsonObject.has("data")) {
            JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
            UserSignStatus integralDayBean = new Gson().fromJson(dataObject, UserSignStatus.class);
            integralDayBean.setMessage(msg);
            integralDayBean.setCode(code);
            return integralDayBean;
        }
        setCode(code);
        setMessage(msg);
        return this;
    }
}
