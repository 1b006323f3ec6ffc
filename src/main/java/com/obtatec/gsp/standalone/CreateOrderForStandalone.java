/*
 * Plain holder for an order's merchant number, subject and amount, all null until set. The amount
 * stays a string, so no parsing or rounding happens here. IGnCreateOrderListener keeps one for its
 * caller to read.
 */
package com.obtatec.gsp.standalone;

/**
 * 要创建的订单
 */
public class CreateOrderForStandalone {
    private String mOutOrderNo;
    private String mSubject;
    private String mTotalFee;

    /**
     * 商户订单号
     */
    public String getOutOrderNo() {
        return mOutOrderNo;
    }

    public void setOutOrderNo(String outOrderNo) {
        mOutOrderNo = outOrderNo;
    }

    /**
     * 商品名称
     */
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    /**
     * 金额
     */
    public String getTotalFee() {
        return mTotalFee;
    }

    public void setTotalFee(String totalFee) {
        mTotalFee = totalFee;
    }
}
