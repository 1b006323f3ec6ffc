/*
 * Eager singleton that forwards both pay overloads to GNPayUtil; the result reaches the caller
 * through PayCallback. getInstance returns IPay, which lacks the Bundle overload, so using that
 * overload needs a cast to PayImpl.
 */
package com.obtatec.gsp.service.pay;

import android.app.Activity;
import android.os.Bundle;

import com.obtatec.pay.gsp.PayCallback;
import com.obtatec.pay.util.GNPayUtil;

/**
 * 通过远程支付服务支付
 */
public class PayImpl implements IPay {
    private static final PayImpl sPayImpl = new PayImpl();

    private PayImpl() {
    }

    public static IPay getInstance() {
        return sPayImpl;
    }

    @Override
    public void pay(Activity activity, String orderInfo, PayCallback payCallBack, int type) {
        GNPayUtil.getInstance().pay(activity, orderInfo, payCallBack, type, null);
    }

    /**
     * bundlePara里的参数一并传给支付界面
     */
    public void pay(Activity activity, String orderInfo, Bundle bundlePara, PayCallback payCallBack, int type) {
        GNPayUtil.getInstance().pay(activity, orderInfo, payCallBack, type, null, bundlePara);
    }
}
