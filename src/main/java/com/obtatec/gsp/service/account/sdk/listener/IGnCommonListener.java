/*
 * Single-string success callback; errors arrive through the inherited onError.
 */
package com.obtatec.gsp.service.account.sdk.listener;

/**
 * 返回一个字符串结果的回调
 */
public interface IGnCommonListener extends GioneeAccountBaseListener {

    void onComplete(String result);
}
