/*
 * Turns a created order into a JSON string and passes it to GnCommplatformImplForBase to start
 * payment, together with the current activity and the pay type in mGspFlag. The activity can be
 * replaced with setActivity before each pay. Results come back through a MyPayCallback subclass.
 * Any exception while building the JSON or calling the platform goes to the callback's onError
 * instead of to the caller.
 */
package com.obtatec.gsp;

import android.app.Activity;
import android.os.Bundle;

import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.service.GnCommplatformImplForBase;
import com.obtatec.pay.gsp.PayCallback;

import org.json.JSONObject;

/**
 * 对已创建的订单发起支付。支付界面收到的"order"参数是json：
 * {"api_key":GnCommonConfig.sAppId,"out_order_no":订单号,"submit_time":提交时间}，mGspFlag作为支付类型传给支付服务。
 */
public class AmigoPayer {
    /**
     * Used both to obtain the platform instance and as the context the payment starts from.
     */
    private Activity mActivity;

    /**
     * 支付类型：2 单机版，3 自定义渠道单机版
     */
    public int mGspFlag;

    public AmigoPayer(Activity activity) {
        mActivity = activity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void pay(GnOrderInfo orderInfo, MyPayCallback payCallback) {
        pay(orderInfo, payCallback, null);
    }

    /**
     * bundlePara不为null时，其中的参数一并传给支付界面。异常通过payCallback.onError返回。
     */
    public void pay(GnOrderInfo orderInfo, MyPayCallback payCallback, Bundle bundlePara) {
        try {
            JSONObject order = new JSONObject();
            order.put("api_key", GnCommonConfig.sAppId);
            order.put("out_order_no", orderInfo.getOutOrderNo());
            order.put("submit_time", orderInfo.getSubmitTime());
            // Looked up on every call with the current activity rather than cached.
            GnCommplatformImplForBase impl = (GnCommplatformImplForBase) GnCommplatformImplForBase
                    .getInstance(mActivity);
            // The two-argument pay always arrives here with null; only the Bundle overload can
            // pass extra parameters on.
            if (bundlePara == null) {
                impl.pay(mActivity, order.toString(), payCallback, mGspFlag);
            } else {
                impl.pay(mActivity, order.toString(), bundlePara, payCallback, mGspFlag);
            }
        } catch (Exception e) {
            payCallback.onError(e);
        }
    }

    /**
     * 支付结果由支付服务通过MyPayCallback.payEnd返回，回到前台时没有要做的事。
     */
    public void onResume() {
    }

    /**
     * 支付回调。两个方法默认什么都不做，调用方按需覆盖。
     */
    public class MyPayCallback implements PayCallback {

        /**
         * 支付结束，stateCode为"9000"表示成功
         */
        @Override
        public void payEnd(String stateCode) {
        }

        /**
         * 无法发起支付，如未安装插件
         */
        @Override
        public void onError(Exception e) {
        }
    }
}
