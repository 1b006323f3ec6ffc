/*
 * Immutable pair of order number and submit time, both read by AmigoPayer.pay into its
 * out_order_no and submit_time fields.
 */
package com.obtatec.gsp;

/**
 * 创建成功的订单：商户订单号和提交时间。
 */
public class GnOrderInfo {
    private String mOutOrderNo;
    private String mSubmitTime;

    public GnOrderInfo(String outOrderNo, String submitTime) {
        mOutOrderNo = outOrderNo;
        mSubmitTime = submitTime;
    }

    public String getOutOrderNo() {
        return mOutOrderNo;
    }

    public String getSubmitTime() {
        return mSubmitTime;
    }
}
