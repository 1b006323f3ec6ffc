/*
 * Carries the order being created, read back through getCreateOrderForStandalone, and reports the
 * result through onComplete or onError. It does not extend the base listener, so onError is
 * declared here.
 */
package com.obtatec.gsp.service.account.sdk.listener;

import com.obtatec.gsp.GnOrderInfo;
import com.obtatec.gsp.standalone.CreateOrderForStandalone;

/**
 * 创建订单的回调，在工作线程调用
 */
public abstract class IGnCreateOrderListener {
    private final CreateOrderForStandalone mCreateOrderForStandalone;

    public IGnCreateOrderListener(CreateOrderForStandalone order) {
        mCreateOrderForStandalone = order;
    }

    public CreateOrderForStandalone getCreateOrderForStandalone() {
        return mCreateOrderForStandalone;
    }

    public abstract void onComplete(GnOrderInfo gnOrderInfo);

    /**
     * 服务器返回错误时，e.getMessage()是服务器返回的json
     */
    public abstract void onError(Exception e);
}
