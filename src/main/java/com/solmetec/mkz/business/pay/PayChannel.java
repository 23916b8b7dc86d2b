/*
 * Enumerates payment channels, each holding a fixed string code that is set by its constructor and
 * read back through getCode.
 */
package com.solmetec.mkz.business.pay;

public enum PayChannel {

    /**
     * 微信扫码支付
     */
    WxQrcode("101"),

    /**
     * 微信app支付
     */
    WxApp("102"),

    /**
     * 支付宝H5网页支付
     */
    AliWeb("201"),

    /**
     * 支付宝APP支付
     */
    AliApp("202"),

    /**
     * qq钱包APP支付
     */
    QqPacket("302"),

    /**
     * 元宝支付
     */
    Yuanbao("401");

    /**
     * Assigned once in the constructor and never reassigned.
     */
    private String code;

    PayChannel(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
