/*
 * Maps the GamePlatformProxy calls of the default pay mode one to one onto
 * GnCommplatformForStandalone. init must come first: it fetches the platform instance into
 * mPlatform and initializes it with the api key and the private key from AppInfo. Every other
 * method calls through mPlatform, so calling it before init throws NullPointerException.
 */
package com.obtatec.game.offlinesdk.common;

import android.app.Activity;
import android.content.Context;

import com.obtatec.game.offlinesdk.AppInfo;
import com.obtatec.gsp.AmigoPayer;
import com.obtatec.gsp.GnEType;
import com.obtatec.gsp.GnOrderInfo;
import com.obtatec.gsp.data.GnInstanllPackageInfo;
import com.obtatec.gsp.service.account.sdk.listener.IGnCreateOrderListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnInstallListener;
import com.obtatec.gsp.standalone.CreateOrderForStandalone;
import com.obtatec.gsp.standalone.GnCommplatformForStandalone;

import java.util.List;

/**
 * Default pay mode: forwards to GnCommplatformForStandalone.
 */
public class GamePlatformPopular extends GamePlatformProxy {
    /**
     * Set only in init; that one instance then serves every later call.
     */
    private GnCommplatformForStandalone mPlatform;

    @Override
    public void init(Context context, AppInfo appInfo) {
        mPlatform = GnCommplatformForStandalone.getInstance(context);
        // GnEType.GAME is passed as the app type, as in the specific pay mode, so one AppInfo
        // configures either mode.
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
     * payMethod and cpUserId are not passed on: the plugin's own cashier lets the user choose.
     */
    @Override
    public void pay(Activity activity, GnOrderInfo orderInfo, AmigoPayer.MyPayCallback myPayCallback, int payMethod, String cpUserId) {
        mPlatform.pay(activity, orderInfo, myPayCallback);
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
