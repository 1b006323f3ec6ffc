/*
 * Plain data holder for one purchase, filled by the game and passed to GamePlatform.pay. GamePayer
 * copies the order number, name and fee into the Amigo order. The pay method and user id go on to
 * the payment call. GamePlatformImpl may overwrite the pay method after the user picks one in its
 * dialog.
 */
package com.obtatec.game.offlinesdk;

/**
 * 封装了订单所有参数
 */
public class OrderInfo {
    private String mCpOrderNum; // 游戏订单号
    private String mProductName; // 商品名称
    private String mTotalFee; // 商品总价
    /**
     * Default 0 matches GamePlatform.PAY_METHOD_UNSPECIFIED, which in specific pay mode triggers
     * the chooser.
     */
    private int mPayMethod = 0; // 支付方式 1 为支付宝支付 2为微信 0为未指定支付方式
    /**
     * Starts as "" rather than null and is passed unchanged to the proxy pay call.
     */
    private String mUserId = ""; //用户账户对应的id
    /**
     * When non-null, the chooser dialog adds a message-pay button that calls this instead of
     * paying.
     */
    private MessagePayCallback mMessagePayCallback;

    public void setCpOrderNum(String cpOrderNum) {
        this.mCpOrderNum = cpOrderNum;
    }

    public String getCpOrderNum() {
        return mCpOrderNum;
    }

    public void setProductName(String productName) {
        this.mProductName = productName;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setTotalFee(String totalFee) {
        this.mTotalFee = totalFee;
    }

    public String getTotalFee() {
        return mTotalFee;
    }

    public void setPayMethod(int payMethod) {
        mPayMethod = payMethod;
    }

    public int getPayMethod() {
        return mPayMethod;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setMessagePayCallback(MessagePayCallback messagePayCallback) {
        mMessagePayCallback = messagePayCallback;
    }

    public MessagePayCallback getMessagePayCallback() {
        return mMessagePayCallback;
    }
}
