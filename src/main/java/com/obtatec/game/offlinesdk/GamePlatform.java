/*
 * Public entry point for the game. init is static and must run once before any pay or initPlugin
 * call. It sets up GamePlatformImpl with the AppInfo, then calls FloatWindowsManager with the
 * application, and only then sets the init flag. pay and initPlugin check that flag and forward to
 * the GamePlatformImpl singleton.
 */
package com.obtatec.game.offlinesdk;

import android.app.Activity;
import android.app.Application;

import com.obtatec.game.offlinesdk.common.GamePlatformImpl;
import com.obtatec.game.offlinesdk.floatwindows.FloatWindowsManager;

public class GamePlatform {
    /**
     * Values for OrderInfo.setPayMethod. 0 makes GamePlatformImpl show the chooser dialog when
     * specific pay mode is on.
     */
    public static final int PAY_METHOD_UNSPECIFIED = 0;
    public static final int PAY_METHOD_ALIPAY = 1;
    public static final int PAY_METHOD_WECHAT = 2;

    private volatile static GamePlatform sInstance;
    private static boolean sIsInit = false;

    private GamePlatform() {
    }

    public static GamePlatform getInstance() {
        synchronized (GamePlatform.class) {
            if (sInstance == null) {
                sInstance = new GamePlatform();
            }
        }
        return sInstance;
    }

    public static void init(Application application, AppInfo appInfo) {
        GamePlatformImpl.getInstance().init(application, appInfo);
        FloatWindowsManager.getInstance(application);
        // Set last, so an exception in either setup call leaves the platform marked as not
        // initialised.
        sIsInit = true;
    }

    public void pay(Activity activity, OrderInfo orderInfo, PayCallback payCallback) {
        checkInit();
        GamePlatformImpl.getInstance().pay(activity, orderInfo, payCallback);
    }

    public void initPlugin(Activity activity, InitPluginCallback callBack) {
        checkInit();
        GamePlatformImpl.getInstance().initPlugin(activity, callBack);
    }

    /**
     * getInstance does not check the flag; only the calls that do work check it.
     */
    private void checkInit() {
        if (!sIsInit) {
            throw new RuntimeException("GamePlatform must be init before call getInstance");
        }
    }
}
