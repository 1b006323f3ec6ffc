package com.obtatec.gsp.service.pay;

import android.app.Activity;

import com.obtatec.pay.gsp.PayCallback;

/**
 * 支付接口
 */
public interface IPay {

    /**
     * @param orderInfo
     *            传给支付界面的订单
     * @param type
     *            支付类型，原样交给支付服务
     */
    void pay(Activity activity, String orderInfo, PayCallback payCallBack, int type);
}
