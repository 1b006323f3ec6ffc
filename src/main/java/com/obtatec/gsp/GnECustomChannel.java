package com.obtatec.gsp;

/**
 * 自定义支付渠道。toString()的结果作为Intent参数"custom_channel"传给支付界面。
 */
public enum GnECustomChannel {
    /** 支付宝 */
    ALIPAY,
    /** 微信 */
    WECHAT
}
