package com.obtatec.pay.gsp;

import com.obtatec.gsp.service.account.sdk.listener.GioneeAccountBaseListener;

/**
 * 支付的回调。payEnd在binder线程调用，onError（如未安装插件）在UI线程调用。
 */
public interface PayCallback extends GioneeAccountBaseListener {

    /**
     * 支付结束，stateCode为"9000"表示成功
     */
    void payEnd(String stateCode);
}
