/*
 * Maps the GamePlatformProxy calls of the specific pay mode onto
 * GnCommplatformForCustomChannelStandalone. init must run first to fill mPlatform, and every other
 * call forwards through it. Only pay differs from the default mode: it turns the SDK's pay method
 * constant into a GnECustomChannel and passes it on, together with cpUserId.
 */
package com.obtatec.game.offlinesdk.common;

import android.app.Activity;
import android.content.Context;

import com.obtatec.game.offlinesdk.AppInfo;
import com.obtatec.game.offlinesdk.GamePlatform;
import com.obtatec.gsp.AmigoPayer;
import com.obtatec.gsp.GnECustomChannel;
import com.obtatec.gsp.GnEType;
import com.obtatec.gsp.GnOrderInfo;
import com.obtatec.gsp.data.GnInstanllPackageInfo;
import com.obtatec.gsp.service.account.sdk.listener.IGnCreateOrderListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnInstallListener;
import com.obtatec.gsp.standalone.CreateOrderForStandalone;
import com.obtatec.gsp.standalone.customchannel.GnCommplatformForCustomChannelStandalone;

import java.util.List;

/**
 * Specific pay mode (AppInfo.setSpecificPayMode): forwards to
 * GnCommplatformForCustomChannelStandalone, which pays through the channel chosen in the SDK's
 * pay method dialog. Its init fails on an empty private key.
 */
public class GamePlatformSpecific extends GamePlatformProxy {
    /**
     * Null until init, so any call made before init throws NullPointerException.
     */
    private GnCommplatformForCustomChannelStandalone mPlatform;

    @Override
    public void init(Context context, AppInfo appInfo) {
        mPlatform = GnCommplatformForCustomChannelStandalone.getInstance(context);
        // Takes the same arguments as the default mode's init, so switching modes needs no other
        // AppInfo fields.
        mPlatform.init(context, GnEType.GAME, appInfo.getApiKey(), appInfo.getPrivateKey());
    }

    @Override
    public void install(Activity activity, IGnInstallListener installListener, boolean autoInstall) {
        mPlatform.install(activity, installListener, autoInstall);
    }

    @Override
    public void createOrder(Activity activity, CreateOrderForStandalone order, IGnCreateOrderListener listener) {
        mPlatform.createOrder(activity, order, listener);
    }

    /**
     * 1 pays by Alipay, 2 by WeChat. Any other method gives no channel, which the platform layer
     * refuses.
     */
    @Override
    public void pay(Activity activity, GnOrderInfo orderInfo, AmigoPayer.MyPayCallback myPayCallback, int payMethod, String cpUserId) {
        // Worked case: PAY_METHOD_WECHAT fails the first test and passes the second, so the
        // channel becomes GnECustomChannel.WECHAT.
        GnECustomChannel channel = null;
        if (GamePlatform.PAY_METHOD_ALIPAY == payMethod) {
            channel = GnECustomChannel.ALIPAY;
        } else if (GamePlatform.PAY_METHOD_WECHAT == payMethod) {
            channel = GnECustomChannel.WECHAT;
        }
        // cpUserId goes on unchanged here, whereas the default mode drops it.
        mPlatform.pay(activity, orderInfo, myPayCallback, channel, cpUserId);
    }

    @Override
    public boolean checkInstanllState(Activity activity) {
        return mPlatform.checkInstanllState(activity);
    }

    @Override
    public List<GnInstanllPackageInfo> getGnInstanllPackageInfoList(Activity activity) {
        return mPlatform.getGnInstanllPackageInfoList(activity);
    }
}
