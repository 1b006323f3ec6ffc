/*
 * Singleton facade over GnCommplatformImplForBase for the standalone mode. getInstance stores the
 * base implementation in a static field, so it must run before init or any other call. init hands
 * type and api key to the base and keeps the RSA key that createOrder passes on. pay lazily builds
 * one AmigoPayer per facade, and onResume forwards to it.
 */
package com.obtatec.gsp.standalone;

import android.app.Activity;
import android.content.Context;

import com.obtatec.gsp.AmigoPayer;
import com.obtatec.gsp.GnEType;
import com.obtatec.gsp.GnOrderInfo;
import com.obtatec.gsp.data.GnComponentConfigData;
import com.obtatec.gsp.data.GnInstanllPackageInfo;
import com.obtatec.gsp.service.GnCommplatformImplForBase;
import com.obtatec.gsp.service.account.sdk.listener.IGnCheckUpdateListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnCreateOrderListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnDownloadListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnInstallListener;
import com.obtatec.gsp.util.GnCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GnCommplatformForStandalone {
    private static GnCommplatformForStandalone sGnCommplatform;

    private static Context sContext;

    private static GnCommplatformImplForBase sGnCommplatformImplForBase;

    private AmigoPayer mAmigoPayer;

    /**
     * Empty until init replaces it; init does no validation.
     */
    public static String sRsaPrivate = "";

    private GnCommplatformForStandalone(Context context) {
        // Keeps the application context rather than the caller's activity.
        sContext = context.getApplicationContext();
    }

    public static synchronized GnCommplatformForStandalone getInstance(Context context) {
        if (sGnCommplatform == null) {
            sGnCommplatform = new GnCommplatformForStandalone(context);
        }
        // Reassigned on every call, even when the singleton already exists.
        sGnCommplatformImplForBase = (GnCommplatformImplForBase) GnCommplatformImplForBase.getInstance(context);
        return sGnCommplatform;
    }

    public void init(Context context, GnEType type, String apiKey, String rsaPrivate) {
        sGnCommplatformImplForBase.init(context, type, apiKey);
        // Stored after the base init, so if that call throws, the key is not recorded.
        sRsaPrivate = rsaPrivate;
    }

    public boolean checkInstanllState(Activity activity) {
        return sGnCommplatformImplForBase.checkInstanllState(activity);
    }

    /**
     * Walks each list in the array and copies each component's APK with GnCommonUtil.copyApk. It
     * records package name, current version and the copied file path for each. For example, lists
     * of 2 and 0 entries give two copies and two infos.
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

    public void checkUpdate(Activity activity, IGnCheckUpdateListener gnCheckUpdateListener) {
        sGnCommplatformImplForBase.checkUpdate(activity, gnCheckUpdateListener);
    }

    public void download(Activity activity, IGnDownloadListener gnDownloadListener) {
        sGnCommplatformImplForBase.download(activity, gnDownloadListener);
    }

    public void install(Activity activity, IGnInstallListener gnInstallListener, boolean isAutoInstall) {
        sGnCommplatformImplForBase.install(activity, gnInstallListener, isAutoInstall);
    }

    public void createOrder(Activity activity, CreateOrderForStandalone order, IGnCreateOrderListener gnCreateOrderListener) {
        // Passes the key stored by init, which is the empty string until init has run.
        sGnCommplatformImplForBase.createOrder(activity, sRsaPrivate, gnCreateOrderListener);
    }

    public void onResume() {
        // Does nothing until pay has created the payer.
        if (mAmigoPayer != null) {
            mAmigoPayer.onResume();
        }
    }

    public void pay(Activity activity, GnOrderInfo orderInfo, AmigoPayer.MyPayCallback myPayCallback) {
        // Built once with the first activity. Later calls reuse it and only rebind the activity.
        if (mAmigoPayer == null) {
            mAmigoPayer = new AmigoPayer(activity);
        }
        // Set to 2 on every pay from this facade, whereas the custom-channel facade uses 3.
        mAmigoPayer.mGspFlag = 2;
        mAmigoPayer.setActivity(activity);
        mAmigoPayer.pay(orderInfo, myPayCallback);
    }
}
