/*
 * Singleton facade over GnCommplatformImplForBase for custom-channel standalone builds, with the
 * same shared static state as the plain standalone facade. init forwards type and api key to the
 * base, then throws if the RSA key is flagged by GnCommonUtil.isNull. pay reuses one lazily built
 * AmigoPayer and requires a custom channel. It packs the channel name and CP user id into a Bundle
 * for the payer. getInstance must run first, since every other method reads the static base field
 * it sets.
 */
package com.obtatec.gsp.standalone.customchannel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obtatec.gsp.AmigoPayer;
import com.obtatec.gsp.GnECustomChannel;
import com.obtatec.gsp.GnEType;
import com.obtatec.gsp.GnOrderInfo;
import com.obtatec.gsp.data.GnComponentConfigData;
import com.obtatec.gsp.data.GnInstanllPackageInfo;
import com.obtatec.gsp.service.GnCommplatformImplForBase;
import com.obtatec.gsp.service.account.sdk.listener.IGnCreateOrderListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnInstallListener;
import com.obtatec.gsp.standalone.CreateOrderForStandalone;
import com.obtatec.gsp.util.GnCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GnCommplatformForCustomChannelStandalone {
    private static GnCommplatformForCustomChannelStandalone sGnCommplatform;

    private static Context sContext;

    private static GnCommplatformImplForBase sGnCommplatformImplForBase;

    private AmigoPayer mAmigoPayer;

    public static String sRsaPrivate = "";

    /**
     * Bundle keys under which pay hands the channel and user id to AmigoPayer.
     */
    private static final String INTENT_EXTRA_CUSTOM_CHANNEL = "custom_channel";
    private static final String INTENT_EXTRA_CP_USER_ID = "cp_user_id";

    private GnCommplatformForCustomChannelStandalone(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized GnCommplatformForCustomChannelStandalone getInstance(Context context) {
        if (sGnCommplatform == null) {
            sGnCommplatform = new GnCommplatformForCustomChannelStandalone(context);
        }

        // Refreshed on every call, even when the singleton already exists.
        sGnCommplatformImplForBase = (GnCommplatformImplForBase) GnCommplatformImplForBase.getInstance(context);
        return sGnCommplatform;
    }

    public void init(Context context, GnEType type, String apiKey, String rsaPrivate) {
        sGnCommplatformImplForBase.init(context, type, apiKey);
        // The check runs after the base init, so the base is already initialised when this throws.
        // sRsaPrivate then keeps its previous value.
        if (GnCommonUtil.isNull(rsaPrivate)) {
            throw new RuntimeException("rsaPrivate为空");
        } else {
            sRsaPrivate = rsaPrivate;
        }
    }

    public boolean checkInstanllState(Activity activity) {
        return sGnCommplatformImplForBase.checkInstanllState(activity);
    }

    /**
     * Same walk as the plain standalone facade: one APK copy and one info per entry across all
     * lists, with empty lists skipped.
     */
    public List<GnInstanllPackageInfo> getGnInstanllPackageInfoList(Activity activity) {
        List<GnInstanllPackageInfo> resultList = new ArrayList<GnInstanllPackageInfo>();
        List<GnComponentConfigData>[] componentConfigDataListArray = sGnCommplatformImplForBase.getGnComponentConfigDataList(activity);
        for (List<GnComponentConfigData> tempList : componentConfigDataListArray) {
            if (tempList.size() != 0) {
                for (GnComponentConfigData gnComponentConfigData : tempList) {
                    String packageName = gnComponentConfigData.packageName;
                    String versionName = gnComponentConfigData.currentVersion;
                    File file = GnCommonUtil.copyApk(activity, gnComponentConfigData);
                    String filePath = file.getAbsolutePath();
                    GnInstanllPackageInfo gnInstanllPackageInfo = new GnInstanllPackageInfo(packageName, versionName, filePath);
                    resultList.add(gnInstanllPackageInfo);
                }

            }
        }

        return resultList;
    }

    public void install(Activity activity, IGnInstallListener gnInstallListener, boolean isAutoInstall) {
        sGnCommplatformImplForBase.install(activity, gnInstallListener, isAutoInstall);
    }

    public void createOrder(Activity activity, CreateOrderForStandalone order, IGnCreateOrderListener gnCreateOrderListener) {
        // Passes the key stored by init, which is the empty string until init has run.
        sGnCommplatformImplForBase.createOrder(activity, sRsaPrivate, gnCreateOrderListener);
    }


    public void pay(Activity activity, GnOrderInfo orderInfo, AmigoPayer.MyPayCallback myPayCallback, GnECustomChannel customChannel, String cpUserId) {
        if (mAmigoPayer == null) {
            // Built once with the first activity and reused afterwards, with setActivity rebinding
            // the current one.
            mAmigoPayer = new AmigoPayer(activity);
        }
        // The payer is created and flagged before the channel is checked, so a rejected channel
        // still leaves mAmigoPayer set up.
        mAmigoPayer.mGspFlag = 3;
        mAmigoPayer.setActivity(activity);
        Bundle bundlePara = new Bundle();
        // The channel is the only input checked here; orderInfo and cpUserId go through as given.
        if (GnCommonUtil.isNull(customChannel)) {
            throw new RuntimeException("customChannel为空");
        } else {
            // The channel is sent as its toString() form. A null cpUserId is simply stored as a
            // null value in the Bundle.
            bundlePara.putString(INTENT_EXTRA_CUSTOM_CHANNEL, customChannel.toString());
            bundlePara.putString(INTENT_EXTRA_CP_USER_ID, cpUserId);
            mAmigoPayer.pay(orderInfo, myPayCallback, bundlePara);
        }
    }
}
