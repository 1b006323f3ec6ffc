/*
 * Declares its own onError, since it does not extend the base listener.
 */
package com.obtatec.gsp.service.account.sdk.listener;

/**
 * 获取playerId的回调，在工作线程调用，取不到时为""
 */
public interface IGetPlayerIdListener {

    void onComplete(String playerId);

    void onError(Exception e);
}
