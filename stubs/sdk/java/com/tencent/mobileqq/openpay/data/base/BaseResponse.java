package com.tencent.mobileqq.openpay.data.base;

/**
 * Stand-in for the QQ wallet SDK's BaseResponse (not served by any registry): the result the QQ
 * app sends back. A missing result code reads as RET_UNPAID.
 */
public class BaseResponse {

    public static final int RET_SUCCESS = 0;
    public static final int RET_UNPAID = -1;

    public String apiName;
    public int retCode = RET_UNPAID;
    public String retMsg;
    public String serialNumber;

    public boolean isSuccess() {
        return retCode == RET_SUCCESS;
    }
}
