package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

/**
 * Stand-in for the QQ wallet SDK's PayResponse (not served by any registry): the result of a
 * wallet payment; isSuccess() only when the QQ app answered with the success code.
 */
public class PayResponse extends BaseResponse {
}
