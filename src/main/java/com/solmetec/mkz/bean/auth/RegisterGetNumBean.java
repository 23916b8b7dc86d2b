/*
 * Holds the expiry of an issued registration number, received as text. convert reads a JSON
 * envelope with code, message and an optional data object.
 */
package com.solmetec.mkz.bean.auth;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.util.SafeParser;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.common.retrofit.ConvertData;

@Keep
public class RegisterGetNumBean extends BaseResult implements ConvertData<RegisterGetNumBean> {
    private String expires_in;

    /**
     * Parsed on each call, with 0 passed to SafeParser as the fallback value.
     */
    public int getExpiresIn() {
        return SafeParser.parseInt(expires_in, 0);
    }

    @Override
    public RegisterGetNumBean convert(JsonElement jsonElement) throws Exception {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        String code = jsonObject.get(("code")).getAsString();
        String msg = jsonObject.get(("message")).getAsString();
        RegisterGetNumBean beans;
        if (jsonObject.has("data")) {
            JsonObject dataObject = jsonObject.getAsJsonObject("data");
            beans = new Gson().fromJson(dataObject, RegisterGetNumBean.class);
        } else {
            beans = new RegisterGetNumBean();
        }
        beans.setCode(code);
        beans.setMessage(msg);
        return beans;
    }
}
