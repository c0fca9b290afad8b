/*
 * Holds configuration constants; at present it has one enum naming two app payment channels.
 */
package com.renveza.shherp.common;

public class ConfigKey {

    public enum PayChannelEnum {
        /**
         * 渠道为微信App支付
         */
        WeixinApp,
        /**
         * 渠道为支付宝App支付
         */
        AlipayApp

    }
}
