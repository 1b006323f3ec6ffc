/*
 * Holds the keys and pay-mode flag given to GamePlatform.init. GamePlatformImpl reads
 * isSpecificPayMode both to pick the platform proxy and to decide whether pay shows a chooser.
 */
package com.obtatec.game.offlinesdk;

public class AppInfo {
    private String mApiKey;
    private String mPrivateKey;
    private boolean mIsSpecificPay;

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public void setPrivateKey(String privateKey) {
        mPrivateKey = privateKey;
    }

    public String getPrivateKey() {
        return mPrivateKey;
    }

    /**
     * 设置特殊的支付模式，即在支付前先显示支付方式选择界面
     */
    public void setSpecificPayMode() {
        // Once set, the flag cannot be cleared. Set it before GamePlatform.init, because init
        // reads it once to choose the proxy.
        mIsSpecificPay = true;
    }

    public boolean isSpecificPayMode() {
        return mIsSpecificPay;
    }
}
