/*
 * Singleton that holds the app context, the AppInfo and a platform proxy chosen at init. It runs
 * the pay flow and plugin setup. pay goes through checkPay: in specific pay mode with no pay
 * method set, a PayDialog lets the user choose. Closing that dialog opens a confirm dialog, which
 * can re-enter checkPay or report cancel 6001. checkout hands off to a fresh GamePayer, which
 * calls back into createOrder and pay here. Those calls, install and the install queries all go to
 * mPlatformProxy, so init must run first. The static post helpers send game callbacks through one
 * shared Handler.
 */
package com.obtatec.game.offlinesdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.obtatec.game.offlinesdk.AppInfo;
import com.obtatec.game.offlinesdk.ErrorCode;
import com.obtatec.game.offlinesdk.GamePlatform;
import com.obtatec.game.offlinesdk.InitPluginCallback;
import com.obtatec.game.offlinesdk.OrderInfo;
import com.obtatec.game.offlinesdk.PayCallback;
import com.obtatec.game.offlinesdk.listener.GameListener;
import com.obtatec.game.offlinesdk.listener.GameListenerManager;
import com.obtatec.game.offlinesdk.statis.StatisHelper;
import com.obtatec.game.offlinesdk.upgrade.MessageDialog;
import com.obtatec.game.offlinesdk.upgrade.PayDialog;
import com.obtatec.game.offlinesdk.upgrade.PluginManager;
import com.obtatec.game.offlinesdk.upgrade.WaittingDialog;
import com.obtatec.gsp.AmigoPayer;
import com.obtatec.gsp.GnOrderInfo;
import com.obtatec.gsp.data.GnInstanllPackageInfo;
import com.obtatec.gsp.service.account.sdk.listener.IGnCreateOrderListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnInstallListener;
import com.obtatec.gsp.standalone.CreateOrderForStandalone;

import java.util.List;

public class GamePlatformImpl {
    private static GamePlatformImpl sInstance;
    private Context mAppContext;
    /**
     * A Handler with no Looper argument binds to the Looper of the thread that loads this class.
     * Every post, postDelayed and removeCallbacks then runs against that thread's queue.
     */
    private static Handler sHandler = new Handler();
    private GamePlatformProxy mPlatformProxy;
    private AppInfo mAppInfo;

    private GamePlatformImpl() {
    }

    public static GamePlatformImpl getInstance() {
        synchronized (GamePlatformImpl.class) {
            if (sInstance == null) {
                sInstance = new GamePlatformImpl();
            }
        }
        return sInstance;
    }

    public void init(Context context, AppInfo appInfo) {
        mAppContext = context;
        mAppInfo = appInfo;
        // Specific mode gives GamePlatformSpecific and otherwise GamePlatformPopular. The choice
        // is fixed until init runs again.
        mPlatformProxy = GamePlatformFactory.createGamePlatform(appInfo.isSpecificPayMode());
        mPlatformProxy.init(context, appInfo);
    }

    /**
     * Returns null until init has run.
     */
    public static Context getAppContext() {
        return getInstance().mAppContext;
    }

    public void pay(Activity activity, OrderInfo orderInfo, PayCallback payCallback) {
        checkPay(activity, orderInfo, payCallback);
    }

    private void checkPay(Activity activity, OrderInfo orderInfo, PayCallback payCallback) {
        // Examples: method 0 with specific mode shows the chooser. Method 1 or 2 goes straight to
        // checkout. Without specific mode, even method 0 goes to checkout and is passed on
        // unchanged.
        if (GamePlatform.PAY_METHOD_UNSPECIFIED == orderInfo.getPayMethod() && mAppInfo.isSpecificPayMode()) {
            showPayMethodDialog(activity, orderInfo, payCallback);
        } else {
            checkout(activity, orderInfo, payCallback);
        }
    }

    private void showPayMethodDialog(final Activity activity, final OrderInfo orderInfo, final PayCallback payCallback) {
        final PayDialog dialog = new PayDialog(activity);
        dialog.setAlipay(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Writes into the caller's OrderInfo, so the chosen method stays set if the game
                // reuses the same object.
                orderInfo.setPayMethod(GamePlatform.PAY_METHOD_ALIPAY);
                checkout(activity, orderInfo, payCallback);
            }
        });
        dialog.setWechatPay(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                orderInfo.setPayMethod(GamePlatform.PAY_METHOD_WECHAT);
                checkout(activity, orderInfo, payCallback);
            }
        });
        // The message-pay path never calls payCallback; the game's MessagePayCallback handles the
        // result itself.
        if (null != orderInfo.getMessagePayCallback()) {
            dialog.setMessagePay(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    orderInfo.getMessagePayCallback().onCallback();
                }
            });
        }
        dialog.setCloseIconButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing the chooser does not fail the payment yet; the confirm dialog decides.
                showCancelPayDialog(activity, orderInfo, payCallback);
            }
        });
        // Back and outside touches are ignored, so one of the buttons must end the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showCancelPayDialog(final Activity activity, final OrderInfo orderInfo, final PayCallback callback) {
        final MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                // The pay method is still unspecified here, so in specific mode this shows the
                // chooser again.
                checkPay(activity, orderInfo, callback);
                StatisHelper.getInstance().send("2_退出支付二次确认页面", "点击继续支付");
            }
        });
        messageDialog.setNegativeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                // Posted through the shared handler, like GamePayer's results, so the game always
                // gets callbacks on the same thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(ErrorCode.PAY_ERROR_CODE_PAY_CANCEL, ErrorCode.getErrorDescription(ErrorCode.PAY_ERROR_CODE_PAY_CANCEL));
                    }
                });
                StatisHelper.getInstance().send("2_退出支付二次确认页面", "点击取消支付");
            }
        });
        messageDialog.setCancelable(false);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.show();
        StatisHelper.getInstance().send("2_退出支付二次确认页面", "出现二次确认页面");
    }

    private void checkout(Activity activity, OrderInfo orderInfo, PayCallback callback) {
        // A new GamePayer per checkout, holding this Activity. The AmigoPayer inside it is still
        // the shared static one.
        GamePayer gamePayer = new GamePayer(activity);
        gamePayer.pay(orderInfo, callback);
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public void initPlugin(final Activity activity, final InitPluginCallback callBack) {
        // The listener is registered before initPlugin starts, so events that PluginManager raises
        // while initPlugin runs already have a receiver.
        addGameListener(activity, callBack);
        PluginManager.getInstance().initPlugin(activity);
    }

    private void addGameListener(final Activity activity, final InitPluginCallback callBack) {
        GameListener listener = new GameListener() {
            public void onEvent(final int key, final Object... params) {
                // Each event is re-posted to the handler, so the dialog work and the callback run
                // on the handler's thread.
                post(new Runnable() {
                    public void run() {
                        switch (key) {
                        case PluginManager.EVENT_SHOW_WAITTING: // show waiting dialog
                            WaittingDialog.getInstance().showDialog(activity);
                            break;
                        case PluginManager.EVENT_DISMISS_WAITTING: // close waiting dialog
                            WaittingDialog.getInstance().dismissDialog();
                            break;
                        // Ready, fail and not-upgrade all end the wait the same way. The callback
                        // always receives 0, so it cannot tell which one happened.
                        case PluginManager.EVENT_READY:
                        case PluginManager.EVENT_FAIL:
                        case PluginManager.EVENT_NOT_UPGRADE:
                            WaittingDialog.getInstance().dismissDialog();
                            if (callBack != null) {
                                callBack.onEvent(0);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                });
            }
        };
        // The keys listed here are the five the switch handles.
        GameListenerManager.addOnceListener(listener, PluginManager.EVENT_SHOW_WAITTING,
                PluginManager.EVENT_DISMISS_WAITTING, PluginManager.EVENT_READY, PluginManager.EVENT_FAIL,
                PluginManager.EVENT_NOT_UPGRADE);
    }

    /**
     * These proxy calls need init to have run, because only init sets mPlatformProxy.
     */
    public void install(Activity activity, IGnInstallListener installListener, boolean autoInstall) {
        mPlatformProxy.install(activity, installListener, autoInstall);
    }

    public boolean isPluginInstanlled(Activity activity) {
        return mPlatformProxy.checkInstanllState(activity);
    }

    public List<GnInstanllPackageInfo> getInstanllInfoList(Activity activity) {
        return mPlatformProxy.getGnInstanllPackageInfoList(activity);
    }

    public void createOrder(Activity activity, CreateOrderForStandalone order, IGnCreateOrderListener listener) {
        mPlatformProxy.createOrder(activity, order, listener);
    }

    /**
     * Reached from GamePayer.payInner. payMethod has already been set by the chooser or by the
     * game.
     */
    public void pay(Activity activity, GnOrderInfo orderInfo, AmigoPayer.MyPayCallback myPayCallback, int payMethod, String cpUserId) {
        mPlatformProxy.pay(activity, orderInfo, myPayCallback, payMethod, cpUserId);
    }

    public static void post(Runnable runnable) {
        sHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        sHandler.removeCallbacks(runnable);
    }
}
