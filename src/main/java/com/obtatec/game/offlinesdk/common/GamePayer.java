/*
 * Runs one purchase in two steps. First it builds a CreateOrderForStandalone from the OrderInfo
 * and asks GamePlatformImpl to create it, showing a blocking progress dialog meanwhile. On
 * completion, payInner pays the returned GnOrderInfo through the platform proxy. Every outcome
 * ends in dealResult, which posts to GamePlatformImpl's shared handler. There, code 9000 becomes
 * onSuccess and any other code becomes onFail. One AmigoPayer is shared by all instances.
 */
package com.obtatec.game.offlinesdk.common;

import android.app.Activity;
import android.app.ProgressDialog;

import com.obtatec.game.offlinesdk.ErrorCode;
import com.obtatec.game.offlinesdk.OrderInfo;
import com.obtatec.game.offlinesdk.PayCallback;
import com.obtatec.game.offlinesdk.utils.LogUtils;
import com.obtatec.game.offlinesdk.utils.R;
import com.obtatec.gsp.AmigoPayer;
import com.obtatec.gsp.GnOrderInfo;
import com.obtatec.gsp.service.account.sdk.listener.IGnCreateOrderListener;
import com.obtatec.gsp.standalone.CreateOrderForStandalone;

import org.json.JSONObject;

public class GamePayer {
    private Activity mActivity;
    /**
     * Static, so it is built once with the first Activity given to any GamePayer and reused after
     * that.
     */
    private static AmigoPayer sAmigoPayer;

    public GamePayer(Activity activity) {
        mActivity = activity;
        // Must run before pay, because payInner creates its callback as an inner instance of
        // sAmigoPayer.
        initAmigoPayer();
    }

    private void initAmigoPayer() {
        if (sAmigoPayer == null) {
            sAmigoPayer = new AmigoPayer(mActivity);
        }
    }

    /**
     * 创建订单并进行支付
     * 
     * @param payCallback
     */
    public void pay(OrderInfo orderInfo, final PayCallback payCallback) {
        // Not cancelable, so the user cannot leave while the order is being created. Both listener
        // callbacks cancel it, and so does a failure to submit the order.
        final ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setMessage(R.string.creating_order);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();

        try {
            CreateOrderForStandalone order = new CreateOrderForStandalone();
            order.setOutOrderNo(orderInfo.getCpOrderNum());
            order.setSubject(orderInfo.getProductName());
            order.setTotalFee(orderInfo.getTotalFee());
            // Copied to finals because the listener uses them later, after createOrder reports
            // back.
            final int payMethod = orderInfo.getPayMethod();
            final String userId = orderInfo.getUserId();

            IGnCreateOrderListener gnCreateOrderListener = new IGnCreateOrderListener(order) {

                @Override
                public void onComplete(GnOrderInfo gnOrderInfo) {
                    dialog.cancel();
                    payInner(gnOrderInfo, payCallback, payMethod, userId);
                }

                // Expects e.getMessage() to be JSON. Example: {"status":"4006","description":"x"}
                // leads to onFail("4006","x"). A missing key gives "". Text that is not JSON, or no
                // text, is reported as 6002.
                public void onError(Exception e) {
                    dialog.cancel();
                    LogUtils.loge("test", "CreateOrder exception:" + e.getMessage());
                    try {
                        // amigo sdk抛出异常时错误信息为json串
                        JSONObject jsonObject = new JSONObject(e.getMessage());
                        String stateCode = jsonObject.optString("status");
                        String description = jsonObject.optString("description");
                        dealResult(payCallback, stateCode, description);
                    } catch (Exception e1) {
                        // 创建订单失败的错误码以6002网络连接异常回调客户端
                        dealResult(payCallback, ErrorCode.PAY_ERROR_CODE_NET_EXCEPTION);
                    }
                }
            };

            // Exceptions thrown synchronously here land in the catch below and are reported as
            // 6002, the same as unparseable errors.
            GamePlatformImpl.getInstance().createOrder(mActivity, order, gnCreateOrderListener);
        } catch (Exception e) {
            LogUtils.loge("test", "pay exception:" + e);
            dialog.cancel();
            // 创建订单失败的错误码以6002网络连接异常回调客户端
            dealResult(payCallback, ErrorCode.PAY_ERROR_CODE_NET_EXCEPTION);
        }
    }

    private void payInner(GnOrderInfo orderInfo, final PayCallback payCallback, int payMethod, String userId) {
        // The callback is an inner-class instance bound to the shared sAmigoPayer.
        AmigoPayer.MyPayCallback myPayCallback = sAmigoPayer.new MyPayCallback() {

            @Override
            public void onError(Exception e) {
                // 调用未安上Amigo支付系统时的错误码以7000回调客户端
                dealResult(payCallback, ErrorCode.PAY_ERROR_CODE_AMIGO_NOT_INSTALL);
            }

            @Override
            public void payEnd(String stateCode) {
                // 调Amigo支付成功或取消支付，Amigo支付失败
                super.payEnd(stateCode);
                dealResult(payCallback, stateCode);
            }
        };

        GamePlatformImpl.getInstance().pay(mActivity, orderInfo, myPayCallback, payMethod, userId);
    }

    // 此方法以错误码形式回调给客户端，服务端返回的描述统一替换为固定的描述
    private void dealResult(PayCallback payCallback, String stateCode) {
        // Example: "6002" gets the fixed network text. A code not in the table gets "".
        String description = ErrorCode.getErrorDescription(stateCode);
        dealResult(payCallback, stateCode, description);
    }

    // 此方法以给定的stateCode，description回调给客户端。作为用于某种情况下自定义错误码，描述
    private void dealResult(final PayCallback payCallback, final String stateCode, final String description) {
        // Posting puts the game callback on the handler's thread rather than on whatever thread
        // the Amigo listener used.
        GamePlatformImpl.post(new Runnable() {

            @Override
            public void run() {
                // Only the exact string 9000 counts as success. Any other code goes to onFail,
                // including the "" that onError's optString gives for a missing status.
                if (stateCode.equals(ErrorCode.PAY_CODE_SUCCESS)) {
                    payCallback.onSuccess();// 支付成功
                } else {
                    payCallback.onFail(stateCode, description);
                }
            }
        });
    }
}
