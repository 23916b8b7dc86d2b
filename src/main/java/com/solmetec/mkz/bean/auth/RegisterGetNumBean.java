package com.solmetec.mkz.bean.auth;

import android.support.annotation.Keep;

import com.a.a.e_2;
import com.a.a.j;
import com.a.a.m;
import com.solmetec.library.util.SafeParser;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.common.retrofit.ConvertData;

@Keep
public class RegisterGetNumBean extends BaseResult implements ConvertData<RegisterGetNumBean> {
    private String expires_in;

    /**
     * Read with 0 as the default argument.
     */
    public int getExpiresIn() {
        return SafeParser.parseInt(expires_in, 0);
    }

    @Override
    public RegisterGetNumBean convert(j jsonElement) throws Exception {
        m jsonObject = jsonElement.k();
        String code = jsonObject.b(("code")).b();
        String msg = jsonObject.b(("message")).b();
        RegisterGetNumBean beans;
        if (jsonObject.a("data")) {
            m dataObject = jsonObject.d("data");
            beans = new e_2().a(dataObject, RegisterGetNumBean.class);
        } else {
            beans = new RegisterGetNumBean();
        }
        beans.setCode(code);
        beans.setMessage(msg);
        return beans;
    }
}
