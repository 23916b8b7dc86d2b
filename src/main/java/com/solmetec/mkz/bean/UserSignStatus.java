package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.a.a.j;
import com.a.a.m;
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

    /**
     * status is a primitive int, so it reads 0 whenever it was never filled.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public UserSignStatus convert(j jsonElement) throws Exception {
        m jsonObject = jsonElement.k();
        String code = jsonObject.b(("code")).b();
        String msg = jsonObject.b(("message")).b();
        if (jsonObject.a("data")) {
            m dataObject = jsonObject.b("data").k();
            UserSignStatus integralDayBean = new com.a.a.e_2().a(dataObject, UserSignStatus.class);
            integralDayBean.setMessage(msg);
            integralDayBean.setCode(code);
            return integralDayBean;
        }
        setCode(code);
        setMessage(msg);
        return this;
    }
}
