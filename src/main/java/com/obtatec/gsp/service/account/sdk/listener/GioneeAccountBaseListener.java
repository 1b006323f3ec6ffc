package com.obtatec.gsp.service.account.sdk.listener;

/**
 * 所有需要先检查插件的回调的基础接口
 */
public interface GioneeAccountBaseListener {

    /**
     * 出错，如未安装插件
     */
    void onError(Exception e);
}
