/*
 * Password change response; convert returns a fresh Gson-parsed instance, and getSign reads the
 * sign string from the nested data object.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solmetec.mkz.common.retrofit.ConvertData;

@Keep
public class ModifyPasswordResult extends BaseResult implements ConvertData<ModifyPasswordResult> {

    @Override
    public ModifyPasswordResult convert(JsonElement e) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(e, ModifyPasswordResult.class);
    }

    public String getSign() {
        // Returns "" when the response carried no data object.
        return data != null ? data.sign : "";
    }

    private Data data;

    @Keep
    private static class Data {
        private String sign;
    }
}
