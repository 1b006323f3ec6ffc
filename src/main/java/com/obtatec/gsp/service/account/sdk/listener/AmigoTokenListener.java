/*
 * Receives the token string on success; failures arrive through the inherited onError.
 */
package com.obtatec.gsp.service.account.sdk.listener;

/**
 * 获取AmigoToken的回调，在UI线程调用
 */
public interface AmigoTokenListener extends GioneeAccountBaseListener {

    void onComplete(String token);
}
