package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solmetec.mkz.common.retrofit.ConvertData;

/**
 * A BaseResult read from the whole response, whatever its data holds.
 */
@Keep
public class BaseConvertResult extends BaseResult implements ConvertData<BaseConvertResult> {

    @Override
    public BaseConvertResult convert(JsonElement e) throws Exception {
        return new Gson().fromJson(e, BaseConvertResult.class);
    }
}
