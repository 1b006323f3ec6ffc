/*
 * Abstract contract for the platform back end. GamePlatformFactory returns either
 * GamePlatformSpecific or GamePlatformPopular from it. GamePlatformImpl keeps one instance and
 * forwards init, plugin install, install-state queries, order creation and payment to it. init is
 * called once, right after the factory creates the instance.
 */
package com.obtatec.game.offlinesdk.common;

import android.app.Activity;
import android.content.Context;

import com.obtatec.game.offlinesdk.AppInfo;
import com.obtatec.gsp.AmigoPayer;
import com.obtatec.gsp.GnOrderInfo;
import com.obtatec.gsp.data.GnInstanllPackageInfo;
import com.obtatec.gsp.service.account.sdk.listener.IGnCreateOrderListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnInstallListener;
import com.obtatec.gsp.standalone.CreateOrderForStandalone;

import java.util.List;

public abstract class GamePlatformProxy {
    public abstract void init(Context context, AppInfo appInfo);

    public abstract void install(Activity activity, IGnInstallListener installListener, boolean autoInstall);

    /**
     * GamePayer's listener expects results through onComplete or onError. onError's exception
     * message should be JSON holding status and description.
     */
    public abstract void createOrder(Activity activity, CreateOrderForStandalone order, IGnCreateOrderListener listener);

    /**
     * payMethod carries a GamePlatform PAY_METHOD value. Results must reach myPayCallback, through
     * payEnd with a state code or through onError.
     */
    public abstract void pay(Activity activity, GnOrderInfo orderInfo, AmigoPayer.MyPayCallback myPayCallback, int payMethod, String cpUserId);

    public abstract boolean checkInstanllState(Activity activity);

    public abstract List<GnInstanllPackageInfo> getGnInstanllPackageInfoList(Activity activity);
}
