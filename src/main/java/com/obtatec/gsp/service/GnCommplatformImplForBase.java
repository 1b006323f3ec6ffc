/*
 * Acts as the platform facade as one shared instance. A caller runs init once with a key and type;
 * this loads the component configuration into a shared static map and checks the device against
 * each component's requirements. Each business call (pay, login, token, coins, update, download)
 * puts its real work in a GnBaseInstallListener and passes it to check. check compares configured
 * components with installed packages and, when some are missing or too old, queues a task that
 * copies them from assets or downloads them, installs them, then re-checks. Network and file work
 * runs as GnCommand tasks on shared service queues keyed by task tags, and results return through
 * listeners, often posted to the UI thread.
 */
package com.obtatec.gsp.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.obtatec.gsp.GnCallbackListener;
import com.obtatec.gsp.GnCommplatform;
import com.obtatec.gsp.GnEDependComponent;
import com.obtatec.gsp.GnEFloatingBoxPositionModel;
import com.obtatec.gsp.GnEType;
import com.obtatec.gsp.GnException;
import com.obtatec.gsp.GnOrderInfo;
import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.common.GnLocalConfig;
import com.obtatec.gsp.data.GnBaseAd;
import com.obtatec.gsp.data.GnCallbackResult;
import com.obtatec.gsp.data.GnComponentConfigData;
import com.obtatec.gsp.data.GnInstanllPackageInfo;
import com.obtatec.gsp.data.GnLogInfo;
import com.obtatec.gsp.data.GnPackageInfo;
import com.obtatec.gsp.dialog.GnDownloadDialog;
import com.obtatec.gsp.result.GnResultCode;
import com.obtatec.gsp.service.account.AccountImpl;
import com.obtatec.gsp.service.account.IAccount;
import com.obtatec.gsp.service.account.sdk.RequestTpye;
import com.obtatec.gsp.service.account.sdk.listener.AmigoTokenListener;
import com.obtatec.gsp.service.account.sdk.listener.IGetPlayerIdListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnCheckUpdateListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnCommonListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnCreateOrderListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnDownloadListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnInstallListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnUiListener;
import com.obtatec.gsp.service.pay.PayImpl;
import com.obtatec.gsp.standalone.CreateOrderForStandalone;
import com.obtatec.gsp.ui.values.GnPublic;
import com.obtatec.gsp.util.GnCheckWorkMode;
import com.obtatec.gsp.util.GnCommonUtil;
import com.obtatec.gsp.util.GnHttpRequester;
import com.obtatec.gsp.util.GnHttpRespons;
import com.obtatec.gsp.util.GnLogUtil;
import com.obtatec.gsp.util.GnUtils;
import com.obtatec.pay.gsp.PayCallback;
import com.obtatec.pay.third.GnCreateOrderUtils;
import com.zaltavia.statistics.ZaltaViaAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内购sdk的具体实现
 *
 */
public class GnCommplatformImplForBase extends GnCommplatform {

    /**
     * Holds the single instance created lazily by getInstance. It is typed as the base class, so
     * callers see only the GnCommplatform surface.
     */
    private static GnCommplatform sGnCommplatform = null;

    /**
     * Self-reference set in the constructor and handed to BusinessSub, which is built right after
     * it.
     */
    private GnCommplatformImplForBase mGnCommplatformImpl;
    /**
     * Task-queue singletons fetched once at construction. showDialog queues on the single-thread
     * service. The other background tasks fetch GnSendMessageService.getInStance() again at the
     * call site.
     */
    GnGetMessageService mGnGetMessageService;
    GnSingleThreadService mGnSingleThreadService;
    GnSendMessageService mGnSendMessageService;
    GnSendLogService mGnSendLogService;
    /**
     * One requester reused for every sendGet in this class. The file downloads go through static
     * methods on the class instead.
     */
    GnHttpRequester mGnHttpRequester = new GnHttpRequester();
    GnLocalConfig mGnLocalConfig = new GnLocalConfig();
    /**
     * Account backend taken from the constructor's context. The game-SDK, login and player-id
     * calls cast it to AccountImpl or delegate to it directly.
     */
    IAccount mAccount;
    BusinessSub mBusinessSub;
    /**
     * Static, so every caller shares it. initCommon clears it and then refills it from the
     * component configuration. isInstall and checkUpdate iterate it. As a HashMap it has no
     * defined iteration order, so the component that is reported or checked first is not fixed.
     */
    static Map<Integer, GnComponentConfigData> sNeedCheckComponentMap = new HashMap<Integer, GnComponentConfigData>();






    /**
     * Private, so instances come only from getInstance. The context is used only to obtain the
     * account singleton.
     */
    private GnCommplatformImplForBase(Context context) {
        mGnGetMessageService = GnGetMessageService.getInStance();
        mGnSingleThreadService = GnSingleThreadService.getInStance();
        mGnSendMessageService = GnSendMessageService.getInStance();
        mGnSendLogService = GnSendLogService.getInStance();
        mAccount = AccountImpl.getInstance(context);
        mGnCommplatformImpl = this;
        mBusinessSub = new BusinessSub(mGnCommplatformImpl);
    }

    /**
     * 获取单例
     * @description
     */
    public synchronized static GnCommplatform getInstance(Context context) {
        // The synchronized static method allows only one instance even when first calls race.
        // Later calls ignore their context argument and return the instance built from the first
        // one.
        if (sGnCommplatform == null) {
            sGnCommplatform = new GnCommplatformImplForBase(context);
        }
        return sGnCommplatform;
    }

    /**
     * All three conditions must hold before a queued task delivers its result: a non-null callback
     * that is not destroyed, and a task tag the service still reports as existing. Any failure
     * silently drops the result.
     */
    private static boolean isNeedCallback(GnCallbackListener<?> callback,
            String taskTag, GnBaseService gnBaseService) {
        if (callback == null) {
            return false;
        }
        if (callback.isDestroy()) {
            return false;
        }
        if (!gnBaseService.isExist(taskTag)) {
            return false;
        }
        return true;
    }

    /**
     * 打印日志
     * @description
     * @param gnBaseAd
     */
    private void printLog(GnBaseAd gnBaseAd) {
        // Success returns early, so only failures are logged.
        if (gnBaseAd.resultCode == GnResultCode.COM_PLATFORM_SUCCESS) {
            return;
        }
        // A positive code replaces resultDesc with GnResultCode's text for that code, overwriting
        // anything the caller set. Zero or negative codes keep their own description.
        if (gnBaseAd.resultCode > 0) {
            gnBaseAd.resultDesc = GnResultCode
                    .getResult(gnBaseAd.resultCode);
        }
        if (GnCommonUtil.isNull(gnBaseAd.resultDesc)) {
            GnLogUtil.d("请求错误码 :" + gnBaseAd.resultCode);
        } else {
            GnLogUtil.d("请求错误码 :"
                    + gnBaseAd.resultCode + ","
                    + "错误描述 :"
                    + gnBaseAd.resultDesc);
        }
    }

    /**
     * 本地服务打印日志
     * @description
     * @param gnBaseAd
     */
    private void printLocalServiceLog(GnBaseAd gnBaseAd) {
        // The description is rewritten for positive codes whether or not logging is enabled. A
        // callback reading resultDesc afterwards therefore always sees the looked-up text, while
        // the log line itself depends on sPrintExceptionMessage.
        if (gnBaseAd.resultCode == GnResultCode.COM_PLATFORM_SUCCESS) {
            return;
        }
        if (gnBaseAd.resultCode > 0) {
            gnBaseAd.resultDesc = GnResultCode
                    .getResult(gnBaseAd.resultCode);
        }
        if (GnCommonConfig.sPrintExceptionMessage) {
            printLog(gnBaseAd);
        }
    }

    /**
     * 通讯请求带上一些公共信息
     * 
     * @description
     * @param context
     * @return
     */
    private Map<String, String> getCommonParameters(Context context) {
        // A fresh map is built on each call, so callers can add taskTag, product and similar keys
        // without affecting other requests.
        Map<String, String> propertys = new HashMap<String, String>();
        propertys.put("app_id", GnCommonConfig.sAppId);
        propertys.put("packageName", context.getPackageName());
        propertys.put("imsi", GnCommonUtil.getSimSerialNumber(context));
        // The emulator check is sent as the strings "1" or "0", not as a boolean.
        propertys.put("isEmulator", GnCommonUtil.isEmulator(context) ? "1" : "0");
        // The helper is expected to return at least two entries: index 0 is the width and index 1
        // is the height, each sent as its decimal string.
        Integer[] defaultDisplayWidthAndHeight = GnCommonUtil
                .getDefaultDisplayWidthAndHeight(context);
        propertys.put("defaultDisplayWidth",
                String.valueOf(defaultDisplayWidthAndHeight[0]));
        propertys.put("defaultDisplayHeight",
                String.valueOf(defaultDisplayWidthAndHeight[1]));
        return propertys;
    }

    /**
     * 运营商日志：只组装参数，不发送请求
     * 
     * @description
     * @param context
     * @param logInfoList
     * @param callback
     */
    protected void sendOperatorLog(final Context context,
            final List<GnLogInfo> logInfoList,
            final GnCallbackListener<String> callback) {
        // The fixed tag is used both to queue the command and, through isNeedCallback, to decide
        // whether the result is still wanted when the task finishes.
        final String taskTag = "sendOperatorLog";
        final GnBaseService gnBaseService = GnSendMessageService.getInStance();
        gnBaseService.add(new GnCommand() {
            @Override
            public void run() {
                // gnBaseAd keeps its default result code unless the catch block replaces it. The
                // finally block therefore reports either that default or UNKNOWN_ERROR.
                GnBaseAd gnBaseAd = new GnBaseAd();
                try {
                    Map<String, String> params = getCommonParameters(context);
                    params.put("taskTag", taskTag);
                    Map<String, String> propertys = new HashMap<String, String>();
                    propertys.put("logValue", logInfoList.toString());
                } catch (Exception e) {
                    GnResultCode.addResult(context, gnBaseAd,
                            GnResultCode.UNKNOWN_ERROR, e);
                } finally {
                    // The finally block runs on both paths. Logging comes first, so resultDesc is
                    // already filled in for positive codes when the guarded callback reads it.
                    printLocalServiceLog(gnBaseAd);
                    if (isNeedCallback(callback, taskTag, gnBaseService)) {
                        callback.callback(gnBaseAd.resultCode,
                                gnBaseAd.resultDesc);
                    }
                }
            }
        }, taskTag);
    }

    /**
     * @description
     * @param activity
     * @param needToDownload
     * @param needToInstallList
     * @param gnDownloadDialog
     * @param downloadResultCb
     * @param listenCancelList
     */
    private void downloadApp(final Activity activity,
            final List<GnComponentConfigData> needToDownload,
            final List<GnInstanllPackageInfo> needToInstallList,
            final GnDownloadDialog gnDownloadDialog,
            final GnCallbackListener<String> downloadResultCb,
            final List<Integer> listenCancelList) {
        // Downloads the components in needToDownload one after another on the send-message queue,
        // updating the shared dialog as it goes. Each success appends an install entry and removes
        // the component from needToDownload, so a retry from the re-download button fetches only
        // what is left. downloadResultCb fires exactly once, from finally, whatever the outcome.
        final String taskTag = "downloadApp";
        GnBaseService gnBaseService = GnSendMessageService.getInStance();
        gnBaseService.add(new GnCommand() {
            @Override
            public void run() {
                GnCallbackResult<String> gnCallbackResult = new GnCallbackResult<String>();
                try {
                    // The loop runs over a copy because needToDownload shrinks inside it. For
                    // example, with [A, B], after A succeeds needToDownload is [B], while the copy
                    // still yields B at num 2. num counts from 1, so entries are read at num - 1.
                    List<GnComponentConfigData> tempNeedToDownload = new ArrayList<GnComponentConfigData>();
                    tempNeedToDownload.addAll(needToDownload);
                    for (int num = 1; num <= tempNeedToDownload.size(); num++) {
                        GnComponentConfigData gnComponentConfigData = tempNeedToDownload
                                .get(num - 1);
                        // The dialog is reset for each component with zero progress and a status
                        // line before the download address is requested.
                        GnDownloadDialog.updateDialog(activity, gnDownloadDialog,
                                gnComponentConfigData.name, 0, 0, "正在获取下载地址...",
                                false);
                        // Cancellation is checked only here, once before each component. After the
                        // cancel button adds an entry, the next pass throws. The generic catch
                        // then reports UNKNOWN_ERROR carrying this message.
                        if (listenCancelList.size() > 0) {
                            throw new Exception("用户点击了取消操作");
                        }
                        GnHttpRespons gnHttpRespons = null;
                        String downloadUrl = "";
                        String product = gnComponentConfigData.product;
                        String version = gnComponentConfigData.minVersion;
                        Map<String, String> params = getCommonParameters(activity);
                        // The endpoint name travels as taskTag. The version asked for is the
                        // component's minVersion, not its currentVersion.
                        params.put("taskTag", "checkUpgrade.do");
                        params.put("product", product);
                        params.put("version", version);
                        // Each device attribute is sent only when the configuration sets a
                        // requirement for it, and the value sent is the device's own rom, model or
                        // platform. md5 sends the configured value. test is added only when it is
                        // true.
                        if (!GnCommonUtil.isNull(gnComponentConfigData.rom)) {
                            params.put("rom", GnCommonUtil.getRomVersion());
                        }
                        if (!GnCommonUtil.isNull(gnComponentConfigData.model)) {
                            params.put("model", GnCommonUtil.getModel());
                        }
                        if (!GnCommonUtil
                                .isNull(gnComponentConfigData.platform)) {
                            params.put("platform", GnCommonUtil.getPlatform());
                        }
                        if (!GnCommonUtil.isNull(gnComponentConfigData.md5)) {
                            params.put("md5",
                                    String.valueOf(gnComponentConfigData.md5));
                        }
                        if (gnComponentConfigData.test) {
                            params.put("test",
                                    String.valueOf(gnComponentConfigData.test));
                        }
                        gnHttpRespons = mGnHttpRequester.sendGet(activity,
                                params);
                        // getDownloadURL returns "" instead of throwing on a malformed body, so a
                        // bad response continues here with an empty URL.
                        downloadUrl = getDownloadURL(gnHttpRespons.content);

                        File savePath = GnCommonUtil.getDownloadAppPath(
                                activity,
                                GnCommonUtil.getSaveLocalApkName(product,
                                        version));
                        FileOutputStream fos = null;
                        try {
                            // Paths under external storage are opened directly. Any other path is
                            // opened by its bare file name through openFileOutput, which writes
                            // into the app's files directory. The install entry later records
                            // savePath's absolute path, so the two match only when savePath lies
                            // in that directory.
                            if (savePath.getAbsolutePath().startsWith(
                                    Environment.getExternalStorageDirectory()
                                            .getAbsolutePath())) {
                                fos = new FileOutputStream(savePath);
                            } else {
                                fos = activity.openFileOutput(savePath.getName(),
                                        Context.MODE_WORLD_READABLE);
                            }
                        } catch (FileNotFoundException e) {
                            GnCommonUtil.printStackTrace(e);
                        }
                        if (GnCommonUtil.isNull(fos)) {
                            String errorMessage = "应用下载异常:获取本地保存地址失败";
                            GnLogUtil.w(errorMessage);
                            gnCallbackResult.addCallbackResult(
                                    GnResultCode.SAVE_FILE_FAILED,
                                    gnComponentConfigData.product + errorMessage);
                            // A return inside try still runs finally, so the callback receives
                            // SAVE_FILE_FAILED, and the components after this one are not
                            // attempted.
                            return;
                        }
                        // num, the 1-based position in the copy, is passed along with the cancel
                        // list and dialog. A false result stops the loop with DOWNLOAD_APP_FAILED.
                        boolean result = GnHttpRequester.downloadApp(activity,
                                downloadUrl, fos, savePath,
                                gnComponentConfigData.name, gnDownloadDialog,
                                listenCancelList, num);
                        if (!result) {
                            gnCallbackResult.addCallbackResult(
                                    GnResultCode.DOWNLOAD_APP_FAILED, "下载失败");
                            return;
                        } else {
                            // The entry records the product name, the component's currentVersion
                            // and the saved file's absolute path. These are later handed to the
                            // installer.
                            needToInstallList.add(new GnInstanllPackageInfo(
                                    gnComponentConfigData.product,
                                    gnComponentConfigData.currentVersion,
                                    savePath.getAbsolutePath()));
                            // Removing the component from the caller's list is what lets a retried
                            // download resume after the components that already finished.
                            needToDownload.remove(gnComponentConfigData);
                        }
                    }
                    // Reached only when every component succeeded. It is also reached with nothing
                    // downloaded when needToDownload was empty.
                    gnCallbackResult.addCallbackResult(
                            GnResultCode.COM_PLATFORM_SUCCESS, "下载成功");
                } catch (Exception e) {
                    GnCommonUtil.printStackTrace(e);
                    String errorMessage = "网络异常，无法连接下载服务器";
                    GnDownloadDialog.updateDialog(activity, gnDownloadDialog, "",
                            0, 0, GnResultCode
                                    .getResult(GnResultCode.DOWNLOAD_APP_FAILED)
                                    + errorMessage, true);
                    gnCallbackResult.addCallbackResult(
                            GnResultCode.UNKNOWN_ERROR, e.getMessage());
                } finally {
                    // Runs for every exit, including the early returns, so the callback fires
                    // exactly once. It is called on the queue thread, which is why the callback
                    // posts its install step to the UI thread.
                    downloadResultCb.callback(gnCallbackResult.resultCode,
                            gnCallbackResult.resultValue);
                }
            }
        }, taskTag);
    }

    /**
     * 解析ab.getString("path")
     * 
     * @param currentVersionInfo
     * @return
     */
    private String getDownloadURL(String currentVersionInfo) {
    	// Returns "" whenever parsing fails at any point. The raw response is logged first, with +
    	// "" turning a null into the text "null".
    	String path = "";
    	try {
    		Log.i("info", currentVersionInfo + "");
    		String releaseNote = "";
    		String displayVersion = "";
    		String fileSize = "";
    		int type = 0;
				JSONObject jsonObj = new JSONObject(currentVersionInfo); 
				// getString throws when releaseNote or displayVersion is missing. That aborts
				// before models is read, so the result is "" even if a path exists.
				releaseNote = jsonObj.getString("releaseNote");
				displayVersion = jsonObj.getString("displayVersion");
				JSONArray models = jsonObj.getJSONArray("models");  
				// Each entry overwrites path, so the last one wins, and an empty array leaves "".
				// size is read after path. For example, with [{path:a,size:1},{path:b}], path
				// becomes b, the missing size throws, and b is returned.
				for(int i = 0; i < models.length(); i++){  
					JSONObject model =  (JSONObject) models.get(i); 
					path = model.getString("path"); 
					fileSize = model.getString("size");
				}
		} catch (Exception e) {
			GnCommonUtil.printStackTrace(e);
		}
        return path;
    }
    /**
     * 根据productName和version生成下载文件名
     * 
     * @param currentVersionInfo
     * @return
     */
    private String getDownloadFileNameForStandalone(String currentVersionInfo) {
    	// The suffix is appended outside the try, so it is always present. For example,
    	// {"productName":"game","version":"1.2"} gives game_1.2_ForStandalone.apk, while an
    	// unparseable string gives just _ForStandalone.apk.
    	String fileName = "";
    	try {
    		Log.i("info", currentVersionInfo + "");
    		String productName = "";
    		String version = "";
    		JSONObject jsonObj = new JSONObject(currentVersionInfo); 
    		productName = jsonObj.optString("productName");
    		version = jsonObj.optString("version"); 
    		if(GnCommonUtil.isNotNull(productName)){
    			fileName += productName;
    		}
    		if(GnCommonUtil.isNotNull(version)){
    			fileName += "_" + version;
    		}
    	} catch (Exception e) {
    		GnCommonUtil.printStackTrace(e);
    	}
    	fileName += "_ForStandalone"+".apk";
    	return fileName;
    }
    /**
     * 解析productName
     * 
     * @param currentVersionInfo
     * @return
     */
    private String getProductNameForStandalone(String currentVersionInfo) {
    	// optString yields its empty default for a missing key, and a parse failure also leaves
    	// "". Missing data therefore never throws to the caller.
    	String productName = "";
    	try {
    		Log.i("info", currentVersionInfo + "");
    		JSONObject jsonObj = new JSONObject(currentVersionInfo); 
    		productName = jsonObj.optString("productName");
    	} catch (Exception e) {
    		GnCommonUtil.printStackTrace(e);
    	}
    	return productName;
    }
    /**
     * 解析version
     * 
     * @param currentVersionInfo
     * @return
     */
    private String getVersionNameForStandalone(String currentVersionInfo) {
    	// Same behavior as the product-name parser but for the version key. Download uses both to
    	// build the install entry.
    	String version= "";
    	try {
    		Log.i("info", currentVersionInfo + "");
    		JSONObject jsonObj = new JSONObject(currentVersionInfo); 
    		version= jsonObj.optString("version");
    	} catch (Exception e) {
    		GnCommonUtil.printStackTrace(e);
    	}
    	return version;
    }
    /**
     * 判断是否已经初始化了
     * @description
     * @return
     */
    private boolean checkIsInit(){
        // Only logs. Each caller must act on the returned flag; isInstall returns false when it is
        // unset.
        if (!GnCommonConfig.sIsInitSuccess) {
            Log.e("GSP","apiKey:"+GnCommonConfig.sAppId+",sGnEType:"+GnCommonConfig.sGnEType);
            Log.e("GSP", "调用具体业务接口之前，请先调用init方法。如果已经调用了init，请观察控制台是否有输出警告消息。");
        }
        return GnCommonConfig.sIsInitSuccess;
    }
    
    /**
     * 服务模式初始化
     */
    @Override
    public void init(Context context, GnEType type, String apiKey) {
        // Every init goes through initCommon, so its guard and checks apply here too.
        initCommon(context, type, apiKey);
    }
    
    /**
     * 公共初始化功能
     */
    public void initCommon(Context context, GnEType type, String apiKey) {
        // The unlocked fast path skips all work once initialized. The repeated test inside the
        // block covers callers that waited on the lock while another finished.
        if (GnCommonConfig.sIsInitSuccess) {
            return;
        }
        synchronized (GnCommonConfig.sIsInitSuccess) {
            if (GnCommonConfig.sIsInitSuccess) {
                return;
            }
            Log.w("GSP", "请求GSP版本是:" + GnCommonConfig.sGSPVersion);
            // Both arguments are validated before any global changes. A failure throws and leaves
            // sIsInitSuccess false, so a later call can retry.
            if (GnCommonUtil.isNull(apiKey)) {
                throw new RuntimeException("apiKey为空");
            }
            if (GnCommonUtil.isNull(type)) {
                throw new RuntimeException("GnEType为空");
            }
            // These globals are set before the requirement checks. When init later returns early,
            // sAppId and sGnEType keep the new values while sIsInitSuccess stays false.
            GnCommonConfig.sAppId = apiKey;
            GnCommonConfig.sGnEType = type;
            if (GnCheckWorkMode.getInstance().mIsTestMode) {
                GnCheckWorkMode.getInstance().initTestMode();
            }

            // 从assets目录读取所需要的组件信息
            Map<Integer, GnComponentConfigData> componentConfigMap = mBusinessSub
                    .readGnComponentConfig(context);
            // Clearing before putAll keeps components from an earlier call from mixing with the
            // new configuration.
            sNeedCheckComponentMap.clear();
            sNeedCheckComponentMap.putAll(componentConfigMap);
            // 平台最低要求判断
            if (platformVersionIsTooLow()) {
                return;
            }
            // 读取assets配置文件，判断组件所需要的环境条件是否能达到最低基础设置
            Iterator<Map.Entry<Integer, GnComponentConfigData>> iterator = sNeedCheckComponentMap
                    .entrySet().iterator();
            // Every configured component must satisfy all three requirements. The first failure
            // found returns, and the rest are not examined.
            while (iterator.hasNext()) {
                Map.Entry<Integer, GnComponentConfigData> entery = iterator.next();
                GnComponentConfigData gnComponentConfigData = entery.getValue();
                String rom = gnComponentConfigData.rom;
                String model = gnComponentConfigData.model;
                String platform = gnComponentConfigData.platform;

                // The check applies only when a rom requirement is configured. A negative
                // compareVersion result, meaning the device rom orders before the configured one,
                // aborts init.
                if (!GnCommonUtil.isNull(rom)
                        && GnCommonUtil.compareVersion(GnCommonUtil.getRomVersion(), rom) < 0) {
                    Log.w("GSP", gnComponentConfigData.name + " 请求rom版本号是"
                            + rom + ",当前rom：" + GnCommonUtil.getRomVersion()
                            + ",达不到最低的要求,忽略请求。");
                    return;
                }

                // model is a comma-separated list matched exactly with equals, with no trimming or
                // case folding. For example, "X1,X2" accepts device X2, but "X1, X2" would compare
                // " X2" with its leading space.
                if (!GnCommonUtil.isNull(model)) {
                    String[] modelArray = model.split(",");
                    boolean isFound = false;
                    for (String modelItem : modelArray) {
                        if (modelItem.equals(GnCommonUtil.getModel())) {
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        Log.w("GSP", gnComponentConfigData.name + " 请求手机机型是"
                                + model + ",当前的手机机型是："
                                + GnCommonUtil.getModel()
                                + ",达不到最低的要求,忽略请求。");
                        return;
                    }
                }

                // The platform must equal the device's platform exactly whenever one is
                // configured.
                if (!GnCommonUtil.isNull(platform) && !platform.equals(GnCommonUtil.getPlatform())) {
                    Log.w("GSP", gnComponentConfigData.name + " 请求平台是"
                            + platform + ",当前的平台是："
                            + GnCommonUtil.getPlatform()
                            + ",达不到最低的要求,忽略请求。");
                    return;
                }
            }

            // 账号组件需要额外检查手机是否允许使用
            iterator = sNeedCheckComponentMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, GnComponentConfigData> entery = iterator.next();
                GnComponentConfigData gnComponentConfigData = entery.getValue();
                System.out.println("----gnComponentConfigData.id=" + gnComponentConfigData.id);
                if (gnComponentConfigData.id == GnEDependComponent.ACCOUNT.getValue()
                        && !checkAccount(null)) {
                    return;
                }
            }

            //YouJu统计
            ZaltaViaAgent.init(context, apiKey, "com.obtatec.gsp");
            // 5 * 60 * 1000 = 300000 ms, so a session continues across gaps of up to five minutes.
            ZaltaViaAgent.setContinueSessionMillis(5*60*1000);
            
            //显示游戏里的悬浮窗
            if(isGameType()){
	            showSuspendedWindow(context);
            }
            
            // Set last, so it becomes true only when every step above completed.
            GnCommonConfig.sIsInitSuccess = true;
        }
    }
    
    /**
     * 判断是不是游戏类型gamesdk
     * @return
     */
    public static boolean isGameType(){
    	// Compares the enum by reference. Before init sets sGnEType this returns false.
    	if(GnCommonConfig.sGnEType == GnEType.GAME){
    		return true;
    	}else{
    		return false;
    	}
    }
    /**
     * 显示悬浮窗
     * 
     * @description
     */
    private void showSuspendedWindow(Context context) {
        // Looking up the marker class first means that, when the floating-window classes are
        // absent, ClassNotFoundException is swallowed and no service is started.
        try {
            Class.forName("com.obtatec.gsp.floatingwindow.GSPFlag");
            Intent show = new Intent(context, Class.forName("com.obtatec.gsp.floatingwindow.FloatingWindowService"));
            context.startService(show);
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * 检查手机是否允许使用该功能，目前总是允许
     * 
     * @description
     */
	private boolean checkAccount(Activity activity) {
        boolean result = true;
        if (result) {
            return result;
        }
        return result;
    }

    /**
     * 显示提示框
     * @description
     */
    private void showTipDialog(Activity activity) {
        // The required version in the text corresponds to the ICE_CREAM_SANDWICH check in
        // platformVersionIsTooLow. With a null activity the tip is only logged; otherwise the
        // dialog is built on the UI thread.
        final String tip = "当前rom:" + GnCommonUtil.getRomVersion() + ",\r\n"
                + "请升级rom到" + "4.0.0" + "或以上版本.";
        Log.w("GSP", tip);
        if (GnUtils.isNotNull(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GnCommonUtil.getTipDialog(activity, tip);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 显示提示框
     * @description
     */
    private void showTipDialog(Activity activity, String tip) {
        // Same flow as the one-argument overload, but the caller supplies the text.
        Log.w("GSP", tip);
        if (GnUtils.isNotNull(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GnCommonUtil.getTipDialog(activity, tip);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * 检查环境
     */
    @Override
    public boolean checkLocalEnvironment(final Activity activity,
            final GnBaseInstallListener installCallback) {
        // Returns false at once when anything is missing, without waiting. showDialog then
        // re-checks in the background, and the caller learns the outcome later through
        // installCallback.
        List<GnComponentConfigData> needToUpdateGnPackageInfo = new ArrayList<GnComponentConfigData>();
        List<GnComponentConfigData> needToAddGnPackageInfo = new ArrayList<GnComponentConfigData>();
        boolean result = isInstall(activity, needToUpdateGnPackageInfo,
                needToAddGnPackageInfo);
        if (!result) {
            showDialog(activity, installCallback, needToUpdateGnPackageInfo,
                    needToAddGnPackageInfo);
            return result;
        }
        return result;
    }

    /**
     * @description
     * @param activity
     * @return
     */
    public boolean checkInstanllState(final Activity activity) {
        // The same check as checkLocalEnvironment but without any dialog or download. The lists
        // are filled and then discarded.
        List<GnComponentConfigData> needToUpdateGnPackageInfo = new ArrayList<GnComponentConfigData>();
        List<GnComponentConfigData> needToAddGnPackageInfo = new ArrayList<GnComponentConfigData>();
        boolean result = isInstall(activity, needToUpdateGnPackageInfo,
                needToAddGnPackageInfo);
        return result;
    }

    /**
     * 获取需要升级和需要安装的组件列表
     * 
     * @description
     * @param activity
     * @return
     */
    @SuppressWarnings("unchecked")
    public List<GnComponentConfigData>[] getGnComponentConfigDataList(
            Activity activity) {
        // Index 0 holds components to update and index 1 holds components to add. Both are empty
        // when the platform is too old or init has not succeeded. The generic array is created
        // unchecked, hence the suppression.
        List<GnComponentConfigData> needToUpdateGnPackageInfo = new ArrayList<GnComponentConfigData>();
        List<GnComponentConfigData> needToAddGnPackageInfo = new ArrayList<GnComponentConfigData>();
        isInstall(activity, needToUpdateGnPackageInfo, needToAddGnPackageInfo);
        return new List[] { needToUpdateGnPackageInfo, needToAddGnPackageInfo };
    }

    /**
     * 检查
     * @description
     * @param activity
     * @param installCallback
     */
    private void check(Activity activity,
            GnBaseInstallListener installCallback) {
        // When everything is already installed, onReCheck runs synchronously on the caller's
        // thread. Otherwise the flow continues asynchronously through showDialog and the download
        // or install steps.
        if (checkLocalEnvironment(activity, installCallback)) {
            installCallback.onReCheck();
        }
    }

    /**
     * 平台最低要求判断
     * 
     * @description
     * @param activity
     * @return
     */
    private boolean platformLimitCheck(Activity activity) {
        // Shows the tip dialog as a side effect whenever it returns false.
        boolean isOk = true;
        if (platformVersionIsTooLow()) {
            showTipDialog(activity);
            isOk = false;
        }
        return isOk;
    }
    /**
     * 平台版本最低要求是4.0.0
     * 
     * @description
     */
    private boolean platformVersionIsTooLow() {
        // ICE_CREAM_SANDWICH is API level 14, so any lower SDK level counts as too low.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }

    /**
     * 判断所需组件的安装状态
     * @description
     * @param activity
     * @param needToUpdateGnPackageInfo
     * @param needToAddGnPackageInfo
     * @return
     */
    protected boolean isInstall(Activity activity,
            final List<GnComponentConfigData> needToUpdateGnPackageInfo,
            final List<GnComponentConfigData> needToAddGnPackageInfo) {
        // The order of checks matters: platform, then init, then scan. An early false leaves both
        // lists empty. showDialog then finds nothing to download and starts the installer with an
        // empty list.
        if (!platformLimitCheck(activity)) {
            return false;
        }
        if (!checkIsInit()) {
            return false;
        }
        // Takes one snapshot of installed packages and matches every component against it.
        List<GnPackageInfo> gnPackageInfoList = GnCommonUtil
                .getInstallApplicationInfo(activity);
        Iterator<Map.Entry<Integer, GnComponentConfigData>> iterator = sNeedCheckComponentMap
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, GnComponentConfigData> entery = iterator.next();
            GnComponentConfigData gnComponentConfigData = entery.getValue();
            int installState = findApkByPackageInfo(gnPackageInfoList,
                    gnComponentConfigData);
            // 未安装，需要添加
            if (installState == 0) {
                needToAddGnPackageInfo.add(gnComponentConfigData);
                continue;
            }
            // 已经安装但是版本太低，需要更新
            if (installState == 2) {
                needToUpdateGnPackageInfo.add(gnComponentConfigData);
            }
        }
        printNeedToAddAndUpdateId(needToUpdateGnPackageInfo,
                needToAddGnPackageInfo);
        // Returns true only when neither list received anything.
        if (needToUpdateGnPackageInfo.size() <= 0
                && needToAddGnPackageInfo.size() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * 在后台重新检查安装状态，然后下载或安装缺少的组件
     * @description
     * @param activity
     * @param installCallback
     * @param needToUpdateGnPackageInfo
     * @param needToAddGnPackageInfo
     */
    private void showDialog(
            final Activity activity,
            final GnBaseInstallListener installCallback,
            final List<GnComponentConfigData> needToUpdateGnPackageInfo,
            final List<GnComponentConfigData> needToAddGnPackageInfo) {
        String taskTag = "checkLocalEnvironment";
        mGnSingleThreadService.add(new GnCommand() {

            @Override
            public void run() {
                // Fresh lists are built and the installed state is read again on the single-thread
                // queue, because the state may have changed since the caller's check.
                List<GnComponentConfigData> needToUpdateGnPackageInfo = new ArrayList<GnComponentConfigData>();
                List<GnComponentConfigData> needToAddGnPackageInfo = new ArrayList<GnComponentConfigData>();
                boolean result = isInstall(activity, needToUpdateGnPackageInfo,
                        needToAddGnPackageInfo);
                // If everything became present meanwhile, onReCheck is called directly on this
                // queue thread.
                if (result) {
                    installCallback.onReCheck();
                    return;
                }
                try {
                    final List<GnComponentConfigData> needToDownload = new ArrayList<GnComponentConfigData>();
                    final List<GnInstanllPackageInfo> needToInstallList = new ArrayList<GnInstanllPackageInfo>();
                    // Splits the pending components into assets copies, which go to
                    // needToInstallList, and server downloads.
                    checkDownload(needToUpdateGnPackageInfo, needToAddGnPackageInfo,
                            activity, needToDownload, needToInstallList);
                    // When anything must be downloaded, the dialog flow takes over and installs
                    // the copied and downloaded entries together after success. Otherwise the
                    // copied entries are installed at once on the UI thread.
                    if (needToDownload.size() > 0) {
                        downLoadAPK(activity, installCallback, needToInstallList,
                                needToDownload);
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    GnCommonUtil.startInstall(activity,
                                            GnCommplatformImplForBase.this,
                                            installCallback, needToInstallList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GnCommonUtil.printStackTrace(e);
                }
            }

        }, taskTag);
    }

    /**
     * 下载APK
     * @description
     * @param activity
     * @param installCallback
     * @param needToInstallList
     * @param needToDownload
     */
    private void downLoadAPK(final Activity activity,
            final GnBaseInstallListener installCallback,
            final List<GnInstanllPackageInfo> needToInstallList,
            final List<GnComponentConfigData> needToDownload) {
        // Everything runs on the UI thread because the dialog and its click handlers are views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final GnDownloadDialog gnDownloadDialog = new GnDownloadDialog(
                        activity);
                // Invoked from downloadApp's queue thread. On success the dialog closes and the
                // installer is posted to the UI thread. Any other code, including CANCEL, calls
                // onReCheck so the state is checked again.
                final GnCallbackListener<String> downloadResultCb = new GnCallbackListener<String>() {

                    @Override
                    public void callback(int responseCode, String responseValue) {
                        GnLogUtil
                                .i("收到apk的下载处理结果返回码：" + responseCode + ",返回值："
                                        + responseValue);
                        if (responseCode == GnResultCode.COM_PLATFORM_SUCCESS) {
                            try {
                                gnDownloadDialog.cancel();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            GnCommonUtil.startInstall(
                                                    activity,
                                                    GnCommplatformImplForBase.this,
                                                    installCallback,
                                                    needToInstallList);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            installCallback.onReCheck();
                        }
                    }

                };
                // Final local lists act as mutable flags for the click handlers, where a non-empty
                // list means set. Neither list is ever cleared.
                final List<Integer> listenCancelList = new ArrayList<Integer>();
                final List<Integer> hasDownload = new ArrayList<Integer>();
                gnDownloadDialog.findViewById(GnPublic.id.re_download_button)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each tap marks a download as started and queues a downloadApp
                                // over whatever remains in needToDownload. Repeated taps queue
                                // repeated tasks.
                                hasDownload.add(1);
                                downloadApp(activity, needToDownload,
                                        needToInstallList, gnDownloadDialog,
                                        downloadResultCb, listenCancelList);
                            }
                        });
                gnDownloadDialog.findViewById(GnPublic.id.cancel_button)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Before any download starts, cancel reports CANCEL itself,
                                    // which leads to onReCheck. After a start it only sets the
                                    // flag, and the running download reports through its own
                                    // callback. Because the flag stays set, a later re-download
                                    // throws at its first cancel check.
                                    if (hasDownload.size() == 0) {
                                        downloadResultCb.callback(
                                                GnResultCode.CANCEL,
                                                "cancel download");
                                    }
                                    listenCancelList.add(1);
                                    // The dialog is closed only for a real click, which supplies a
                                    // non-null view.
                                    if (null != v) {
                                        gnDownloadDialog.cancel();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // Nothing downloads until the user taps the re-download button.
                gnDownloadDialog.show();
            }

        });
    }

    /**
     * 把需要升级和安装的组件分到needToDownload或needToInstallList
     * @description
     * @param needToUpdateGnPackageInfo
     * @param needToAddGnPackageInfo
     * @param activity
     * @param needToDownload
     * @param needToInstallList
     */
    private void checkDownload(
            List<GnComponentConfigData> needToUpdateGnPackageInfo,
            List<GnComponentConfigData> needToAddGnPackageInfo,
            Activity activity,
            List<GnComponentConfigData> needToDownload,
            List<GnInstanllPackageInfo> needToInstallList) {
        // Components to update are assigned before new ones, each through assignedTasks, keeping
        // list order.
        if (needToUpdateGnPackageInfo.size() > 0) {
            for (int i = 0; i < needToUpdateGnPackageInfo.size(); i++) {
                GnComponentConfigData gnComponentConfigData = needToUpdateGnPackageInfo
                        .get(i);
                assignedTasks(activity, gnComponentConfigData, needToDownload,
                        needToInstallList);
            }
        }
        if (needToAddGnPackageInfo.size() > 0) {
            for (int i = 0; i < needToAddGnPackageInfo.size(); i++) {
                GnComponentConfigData gnComponentConfigData = needToAddGnPackageInfo
                        .get(i);
                assignedTasks(activity, gnComponentConfigData, needToDownload,
                        needToInstallList);
            }
        } else {
            return;
        }
    }

    /**
     * In test mode without assets loading, the server download is always used. Otherwise the
     * bundled APK is copied, with a fallback to download when the copy yields no file. The install
     * entry records packageName, currentVersion and the copy's path.
     */
    private void assignedTasks(Context activity,
            GnComponentConfigData gnComponentConfigData,
            List<GnComponentConfigData> needToDownload,
            List<GnInstanllPackageInfo> needToInstallList) {
        // 如果是测试模式，直接从服务器下载新的
        if (GnCheckWorkMode.getInstance().mIsTestMode) {
            boolean isLoadAssets = GnCheckWorkMode.getInstance().mIsLoadAssetsGSP;
            if (!isLoadAssets) {
                needToDownload.add(gnComponentConfigData);
                return;
            }
        }
        // 从assets拷贝
        File file = GnCommonUtil.copyApk(activity, gnComponentConfigData);
        if (GnCommonUtil.isNull(file)) {
            needToDownload.add(gnComponentConfigData);
        } else {
            needToInstallList.add(new GnInstanllPackageInfo(
                    gnComponentConfigData.packageName,
                    gnComponentConfigData.currentVersion,
                    file.getAbsolutePath()));
        }
    }

    /**
     * 打印需要升级和需要安装的应用id
     * @description
     * @param needToUpdateGnPackageInfo
     * @param needToAddGnPackageInfo
     */
    private void printNeedToAddAndUpdateId(
            List<GnComponentConfigData> needToUpdateGnPackageInfo,
            List<GnComponentConfigData> needToAddGnPackageInfo) {
        // Builds one log line of ids, each followed by a comma. For example, update ids 3 and 5
        // append "3,5," after the update label.
        StringBuffer sb = new StringBuffer();
        if (needToUpdateGnPackageInfo.size() > 0) {
            GnLogUtil.i("需要升级的应用有：" + needToUpdateGnPackageInfo);
            sb.append("需要升级的应用id有：");
            for (int i = 0; i < needToUpdateGnPackageInfo.size(); i++) {
                sb.append(needToUpdateGnPackageInfo.get(i).id + ",");
            }
        }
        if (needToAddGnPackageInfo.size() > 0) {
            GnLogUtil.i("需要安装的应用有：" + needToAddGnPackageInfo);
            sb.append("需要安装的应用id有：");
            for (int i = 0; i < needToAddGnPackageInfo.size(); i++) {
                sb.append(needToAddGnPackageInfo.get(i).id + ",");
            }
        }
        GnLogUtil.i("需要安装和更新的应用id有：\r\n" + sb.toString());
    }


    /***
     * 根据packageName,current version 等信息比较
     * 
     * @param gnPackageInfoList
     * @return 0 :没有安装。需要安装 ,1 :已经安装。不需要升级安装 2.已安装，但是需要 升级安装.
     */
    private int findApkByPackageInfo(List<GnPackageInfo> gnPackageInfoList,
            GnComponentConfigData gnComponentConfigData) {
        // The first installed package with the same name decides the result. A compareVersion
        // result of zero or more counts as satisfied, so an installed version equal to
        // currentVersion returns 1.
        Iterator<GnPackageInfo> iterator = gnPackageInfoList.iterator();
        while (iterator.hasNext()) {
            GnPackageInfo gnPackageInfo = iterator.next();
            if (gnPackageInfo.packageName
                    .equals(gnComponentConfigData.packageName)) {
                if (GnCommonUtil.compareVersion(gnPackageInfo.versionName,
                        gnComponentConfigData.currentVersion) >= 0) {
                    return 1; // 已经安装，版本满足要求
                } else {
                    return 2; // 已安装，但是需要 升级安装.
                }
            }
        }
        return 0; // 没有安装
    }

    /**
     * The payment starts only from onComplete, after check has confirmed or installed the
     * components. orderInfo and type pass through unchanged.
     */
    public void pay(final Activity activity, final String orderInfo,
            final PayCallback payCallBack, final int type) {
        final GnBaseInstallListener installCallback = new GnBaseInstallListener(
                activity, payCallBack, this) {
            @Override
            public void onComplete() {
                PayImpl.getInstance().pay(activity, orderInfo, payCallBack, type);
            }
        };
        check(activity, installCallback);
    }

    /**
     * Bundle overload. It casts the PayImpl singleton to reach the overload that accepts
     * bundlePara.
     */
    public void pay(final Activity activity, final String orderInfo,final Bundle bundlePara,
    		final PayCallback payCallBack, final int type) {
    	final GnBaseInstallListener installCallback = new GnBaseInstallListener(
    			activity, payCallBack, this) {
    		@Override
    		public void onComplete() {
    			((PayImpl) PayImpl.getInstance()).pay(activity, orderInfo,bundlePara, payCallBack, type);
    		}
    	};
    	check(activity, installCallback);
    }
    
    @Override
    public boolean isAccountLogin(Context context) {
        // Delegates without the component check, so it works even before components are installed.
        return mAccount.isAccountLogin(context);
    }

    /* *************************************** 账号相关 **************************************** */

    @Override
    public void getAmigoToken(final Activity activity,
            final AmigoTokenListener listener) {
        // Same wrapper pattern: the token request runs only after check completes.
        final GnBaseInstallListener installCallback = new GnBaseInstallListener(
                activity, listener, this) {
            @Override
            public void onComplete() {
                mAccount.getAmigoToken(activity, listener);
            }
        };
        check(activity, installCallback);
    }

    /**
     * 获取金币的数量
     */
    public void getGoldCoinForGameSDK(final Activity activity, final IGnCommonListener gnCommonListener) {
        // Runs the coin query through the AccountImpl cast once check completes.
        final GnBaseInstallListener installCallback = new GnBaseInstallListener(
                activity, gnCommonListener, this) {
            @Override
            public void onComplete() {
                ((AccountImpl) mAccount).getGoldCoinForGameSDK(activity, gnCommonListener);
            }
        };
        check(activity, installCallback);
    }

    /**
     * 获取手机号码
     */
    public void getPhoneNumberForGameSDK(final Activity activity, final IGnCommonListener gnCommonListener) {
        // Same flow as the coin query but asks for the phone number.
        final GnBaseInstallListener installCallback = new GnBaseInstallListener(
                activity, gnCommonListener, this) {
            @Override
            public void onComplete() {
                ((AccountImpl) mAccount).getPhoneNumberForGameSDK(activity, gnCommonListener);
            }
        };
        check(activity, installCallback);
    }

    /**
     * 跳入充值界面
     */

    public void startGoldRechargeActivity(final Activity activity, final String comeForm, final IGnCommonListener gnCommonListener, final Intent intentPara) {
        final GnBaseInstallListener installCallback = new GnBaseInstallListener(
                activity, gnCommonListener, this) {
            @Override
            public void onComplete() {
                // Starts an implicit intent by action string. The caller's extras are added after
                // come_form and app_id, so a caller extra with either key replaces the value set
                // here.
                Intent intent = new Intent("com.obtatec.pay.components.activities.GoldRechargeActivity");
                intent.putExtra("come_form", comeForm);
                intent.putExtra("app_id", GnCommonConfig.sAppId);
                if (intentPara != null) {
                    intent.putExtras(intentPara.getExtras());
                }
                activity.startActivity(intent);
            }
        };
        check(activity, installCallback);
    }

    /**
     * 跳入金币记录消费的界面
     */

    public void startRechargeRecordForWalletActivity(final Activity activity, final IGnCommonListener gnCommonListener, final Intent intentPara) {
        final GnBaseInstallListener installCallback = new GnBaseInstallListener(
                activity, gnCommonListener, this) {
            @Override
            public void onComplete() {
                // Same pattern as the recharge screen, without come_form.
                Intent intent = new Intent("com.obtatec.pay.components.activities.RechargeRecordForWalletActivity");
                intent.putExtra("app_id", GnCommonConfig.sAppId);
                if (intentPara != null) {
                    intent.putExtras(intentPara.getExtras());
                }
                activity.startActivity(intent);
            }
        };
        check(activity, installCallback);
    }

    // 获取国内的一个跳转到登陆界面的方法
    @Override
    public void loginAccount(final Activity activity, final int requestCode,
            final boolean isAutoLogin, final IGnUiListener gnUiListener) {
        // Wraps the caller's listener so that, after a successful login, getPresentEvent runs on a
        // new thread and the callback is not blocked.
        final IGnUiListener tempGnUiListener = new IGnUiListener() {

            // 监听GSP登陆的时候调用
            @Override
            public void onError(Exception ex) {
                gnUiListener.onError(ex);
            }

            @Override
            public void onComplete(JSONObject jsObj) {
                gnUiListener.onComplete(jsObj);
                new Thread() {
                    @Override
                    public void run() {
                        ((AccountImpl) mAccount).getPresentEvent(activity);
                    }
                }.start();
            }

            @Override
            public void onCancel() {
                gnUiListener.onCancel();
            }

        };
        final GnBaseInstallListener installCallback = new GnBaseInstallListener(
                activity, tempGnUiListener, this) {
            @Override
            public void onComplete() {
                // Registers the wrapper for onActivityResult and stores the caller's requestCode
                // in the static field. The most recent login call therefore decides which request
                // code counts as a login result. mAccount receives the caller's original listener.
                mIGnUiListenerMap.put(RequestTpye.Login, tempGnUiListener);
                LOGIN_REQUEST_CODE = requestCode;
                mAccount.loginAccount(activity, requestCode, isAutoLogin, gnUiListener);
                // Records a statistics event when the login page is invoked, tagged with the app
                // id.
                addZaltaViaEvent(activity, "invokeLoginPage", getZaltaViaBaseInfoMap(activity));
            }
        };
        check(activity, installCallback);
    }
    
    
    public void addZaltaViaEvent(final Context context, String event, Map<String, Object> map) {
        // The event is sent only once the player id arrives, and the id is added to the caller's
        // map before sending. If the lookup fails, the event is dropped.
        IGetPlayerIdListener playerIdListener = new IGetPlayerIdListener() {
            @Override
            public void onComplete(String result) {
                map.put("playerId", result);
                ZaltaViaAgent.onEvent(context, event, null, map);
            }

            @Override
            public void onError(Exception e) {
                //不添加回调
            }
        };
        mAccount.getPlayerId(context, playerIdListener);
    }
    
    
    public Map<String, Object> getZaltaViaBaseInfoMap(Context context) {
        // Returns a fresh map seeded with the app id, which addZaltaViaEvent later extends with
        // playerId.
        Map<String, Object> map = new HashMap<String, Object> ();
        map.put("gameAppId", GnCommonConfig.sAppId);
        return map;
    }
    

    /**
     * Keyed by request type. loginAccount stores the Login entry, and onActivityResult reads Login
     * and upgrade entries from here.
     */
    public HashMap<RequestTpye, IGnUiListener> mIGnUiListenerMap = new HashMap<RequestTpye, IGnUiListener>();
    // 请求登陆界面的requestCode
    private static int LOGIN_REQUEST_CODE = 9499;
    /**
     * The fixed code that onActivityResult treats as an upgrade result.
     */
    private static int UPGRA_REQUEST_CODE = 1314;

    /**
     * Result codes the account screens return. onActivityResult acts on LOGIN_SUCCESS, LOGIN_CACEL
     * and UPGRADE_USING_ACCOUNT_SUCCESS, and every other value takes the default branch.
     */
    public class ResultCode {
        public static final int LOGIN_SUCCESS = 1001;// 成功后回到宿主sdk
        public static final int LOGIN_VISITOR = 1002;// 游客模式的时候
        public static final int FINSH_SELF = 1003;
        public static final int REGISTER_SUCCESS = 1004;
        public static final int LOGIN_GIONEE_ACCOUNT = 1005;
        public static final int UPGRADE_AVAILABLE_ACCOUNT_SUCCESS = 1006;
        public static final int UPGRADE_USING_ACCOUNT_SUCCESS = 1007;
        public static final int UPGRADE_CANCEL = 1008;
        public static final int GET_BIINFO_SUCCESS = 1009;
        public static final int LOGIN_CACEL = 1010;// 在登陆界面取消了登陆
        public static final int BACK2LOGIN = 1011;// 在注册界面点击了返回键
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the accountStatus extra is parsed as JSON. Cancel and any other code call
        // onCancel; for example, LOGIN_VISITOR (1002) falls to default and calls onCancel. Null
        // data, a missing extra or bad JSON is caught and sent to onError when a listener is
        // registered.
        if (LOGIN_REQUEST_CODE == requestCode) {
            try {
                switch (resultCode) {
                case ResultCode.LOGIN_SUCCESS:
                    String result = data
                            .getStringExtra("accountStatus");
                    JSONObject j = new JSONObject(result);
                    mIGnUiListenerMap.get(RequestTpye.Login).onComplete(j);

                    break;
                case ResultCode.LOGIN_CACEL:
                    mIGnUiListenerMap.get(RequestTpye.Login).onCancel();
                    break;
                default:
                    mIGnUiListenerMap.get(RequestTpye.Login).onCancel();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mIGnUiListenerMap.get(RequestTpye.Login) != null) {
                    mIGnUiListenerMap.get(RequestTpye.Login).onError(e);
                }
            }
        } else if (UPGRA_REQUEST_CODE == requestCode) {
            // The upgrade branch works like the login branch. Only UPGRADE_USING_ACCOUNT_SUCCESS
            // completes; every other code cancels.
            try {
                switch (resultCode) {
                case ResultCode.UPGRADE_USING_ACCOUNT_SUCCESS:
                    String result = data
                            .getStringExtra("accountStatus");
                    JSONObject j = new JSONObject(result);
                    mIGnUiListenerMap.get(RequestTpye.upgrade).onComplete(j);

                    break;
                default:
                    mIGnUiListenerMap.get(RequestTpye.upgrade).onCancel();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mIGnUiListenerMap.get(RequestTpye.upgrade) != null) {
                    mIGnUiListenerMap.get(RequestTpye.upgrade).onError(e);
                }
            }
        }
    }
   @Override
	public void setFloatingBoxOriginPosition(GnEFloatingBoxPositionModel positionModel) {
		// Stored globally, so it applies to any floating box shown afterwards.
		GnCommonConfig.sOriginPositionModel=positionModel;
	}
   
   @Override
   public void getPlayerId(Context context, IGetPlayerIdListener getPlayerIdListener) {
       // Delegates directly, with no component check.
       mAccount.getPlayerId(context, getPlayerIdListener);
   }
   
    public void checkUpdate(final Activity activity,
            final IGnCheckUpdateListener gnCheckUpdateListener) {
        final GnBaseInstallListener installCallback = new GnBaseInstallListener(
                activity, gnCheckUpdateListener, this) {
            @Override
            public void onComplete() {
                // After check completes, the update query runs on the send-message queue. It looks
                // for the configuration entry with the fixed package name and sends that package's
                // installed versionName, whereas downloadApp sends the configured minVersion.
                String taskTag = "checkUpdate";
                GnBaseService gnBaseService = GnSendMessageService
                        .getInStance();
                gnBaseService.add(new GnCommand() {
                    @Override
                    public void run() {
                        Exception exception = null;
                        String updateInfo = "";
                        try {
                            GnComponentConfigData gnComponentConfigData = null;
                            Iterator<Map.Entry<Integer, GnComponentConfigData>> iterator = sNeedCheckComponentMap
                                    .entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<Integer, GnComponentConfigData> entery = iterator
                                        .next();
                                GnComponentConfigData temp = entery.getValue();
                                if ("com.obtatec.gsp".equals(temp.packageName)) {
                                    gnComponentConfigData = temp;
                                    break;
                                }
                            }
                            // A missing entry raises GnException, and its own message reaches
                            // onError. Any other failure is replaced with a generic network
                            // message.
                            if (GnCommonUtil.isNull(gnComponentConfigData)) {
                                throw new GnException("无法读assets取配置文件");
                            } else {
                                GnHttpRespons gnHttpRespons = null;
                                String product = gnComponentConfigData.product;
                                String version = GnCommonUtil.getVersionName(
                                        activity,
                                        gnComponentConfigData.packageName);
                                Map<String, String> params = getCommonParameters(activity);
                                params.put("taskTag", "checkUpgrade.do");
                                params.put("product", product);
                                params.put("version", version);
                                if (!GnCommonUtil
                                        .isNull(gnComponentConfigData.rom)) {
                                    params.put("rom",
                                            GnCommonUtil.getRomVersion());
                                }
                                if (!GnCommonUtil
                                        .isNull(gnComponentConfigData.model)) {
                                    params.put("model",
                                            GnCommonUtil.getModel());
                                }
                                if (!GnCommonUtil
                                        .isNull(gnComponentConfigData.platform)) {
                                    params.put("platform",
                                            GnCommonUtil.getPlatform());
                                }
                                if (!GnCommonUtil
                                        .isNull(gnComponentConfigData.md5)) {
                                    params.put("md5",
                                            String.valueOf(gnComponentConfigData.md5));
                                }
                                if (gnComponentConfigData.test) {
                                    params.put("test",
                                            String.valueOf(gnComponentConfigData.test));
                                }
                                gnHttpRespons = mGnHttpRequester.sendGet(
                                        activity, params);
                                updateInfo = gnHttpRespons.content;
                            }
                        } catch (GnException e) {
                            exception = e;
                            GnCommonUtil.printStackTrace(e);
                        } catch (Exception e) {
                            GnCommonUtil.printStackTrace(e);
                            String errorMessage = "网络异常，无法连接下载服务器";
                            exception = new Exception(errorMessage);
                        } finally {

                            // Returning from finally on cancel suppresses all callbacks.
                            if (gnCheckUpdateListener.isCancel()) {
                                return;
                            }
                            final Exception callbackException = exception;
                            final String callbackUpdateInfo = updateInfo;
                            // Delivered on the UI thread: an exception goes to onError, non-empty
                            // content goes to onNewVesion as the raw server body, and otherwise
                            // onNoNewVesion is called.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (GnCommonUtil
                                            .isNotNull(callbackException)) {
                                        gnCheckUpdateListener
                                                .onError(callbackException);
                                        return;
                                    }
                                    if (GnCommonUtil
                                            .isNotNull(callbackUpdateInfo)) {
                                        gnCheckUpdateListener
                                                .onNewVesion(callbackUpdateInfo);
                                        return;
                                    }
                                    gnCheckUpdateListener.onNoNewVesion();
                                }
                            });
                        }
                    }
                }, taskTag);
            }
        };
        check(activity, installCallback);
    }

    /**
     * true means no download is running. download sets it false for the duration of a transfer and
     * restores it in finally.
     */
    private static Boolean DOWNLOAD_LOCK = new Boolean(true);

    public void download(final Activity activity,
            final IGnDownloadListener gnDownloadListener) {
        final GnBaseInstallListener installCallback = new GnBaseInstallListener(
                activity, gnDownloadListener, this) {
            @Override
            public void onComplete() {
                String taskTag = "download";
                GnBaseService gnBaseService = GnSendMessageService
                        .getInStance();
                gnBaseService.add(new GnCommand() {
                    @Override
                    public void run() {
                        // A download queued while another is running gets onError straight away
                        // instead of waiting.
                        if (!DOWNLOAD_LOCK) {
                            gnDownloadListener
                                    .onError(new Exception(
                                            "上一次的下载任务正在进行中"));
                            return;
                        }
                        synchronized (DOWNLOAD_LOCK) {
                            if (!DOWNLOAD_LOCK) {
                                gnDownloadListener
                                        .onError(new Exception(
                                                "上一次的下载任务正在进行中"));
                                return;
                            }
                            DOWNLOAD_LOCK = false;
                            Exception exception = null;
                            List<GnInstanllPackageInfo> needToInstallList = new ArrayList<GnInstanllPackageInfo>();
                            try {
                            	// 解析URL
                                String downloadUrl = getDownloadURL(gnDownloadListener.getCurrentVersionInfo());
                                // 保存路径
                                File savePath = GnCommonUtil
                                        .getDownloadAppPath(
                                                activity,
                                                getDownloadFileNameForStandalone(gnDownloadListener.getCurrentVersionInfo()));
                                FileOutputStream fos = null;
                                try {
                                    // Same storage choice as downloadApp: direct stream under
                                    // external storage, otherwise openFileOutput by file name.
                                    if (savePath.getAbsolutePath().startsWith(
                                            Environment
                                                    .getExternalStorageDirectory()
                                                    .getAbsolutePath())) {
                                        fos = new FileOutputStream(savePath);
                                    } else {
                                        fos = activity
                                                .openFileOutput(
                                                        savePath.getName(),                                                        Context.MODE_WORLD_READABLE);
                                    }
                                } catch (FileNotFoundException e) {
                                    GnCommonUtil.printStackTrace(e);
                                }
                                // A stream that could not be opened becomes a GnException, whose
                                // message reaches onError.
                                if (GnCommonUtil.isNull(fos)) {
                                    String errorMessage = "应用下载异常:获取本地保存地址失败";
                                    GnLogUtil.w(errorMessage);
                                    throw new GnException(errorMessage);
                                }
                                // No result value is checked here. Only an exception from this
                                // call makes the download count as failed.
                                GnHttpRequester.downloadAppForStandalone(activity,
                                        downloadUrl, fos, savePath, gnDownloadListener);
                                GnInstanllPackageInfo gnInstanllPackageInfo = new GnInstanllPackageInfo(
                                		getProductNameForStandalone(gnDownloadListener.getCurrentVersionInfo()),
                                		getVersionNameForStandalone(gnDownloadListener.getCurrentVersionInfo()),
                                		savePath.getAbsolutePath());
                                needToInstallList.add(gnInstanllPackageInfo);
                            } catch (GnException e) {
                                GnCommonUtil.printStackTrace(e);
                                exception = e;
                            } catch (Exception e) {
                                GnCommonUtil.printStackTrace(e);
                                String errorMessage = "网络异常，无法连接下载服务器";
                                exception = new Exception(errorMessage);
                            } finally {
                                // The lock is released before the cancel check, so a cancelled
                                // download still frees it.
                                DOWNLOAD_LOCK = true;
                                if (gnDownloadListener.isCancel()) {
                                    return;
                                }
                                final Exception callbackException = exception;
                                final List<GnInstanllPackageInfo> callbackNeedToInstallList = needToInstallList;
                                // On the UI thread: an exception goes to onError; otherwise
                                // onComplete receives the one-entry install list.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (GnCommonUtil
                                                .isNotNull(callbackException)) {
                                            gnDownloadListener
                                                    .onError(callbackException);
                                            return;
                                        }
                                        gnDownloadListener
                                                .onComplete(callbackNeedToInstallList);
                                    }
                                });
                            }
                        }
                    }
                }, taskTag);
            }
        };
        check(activity, installCallback);
    }

    public void install(final Activity activity,
            final IGnInstallListener gnInstallListener,
            final boolean isAutoInstall) {
        // Unlike the other calls this is not routed through check. It is queued directly.
        String taskTag = "install";
        GnBaseService gnBaseService = GnSendMessageService.getInStance();
        gnBaseService.add(new GnCommand() {
            @Override
            public void run() {
                // onReCheck confirms every listed package and version is installed. The first
                // missing one calls onError and stops; if all are present, onComplete posts the
                // listener's completion to the UI thread.
                GnBaseInstallListener tempListener = new GnBaseInstallListener(
                        activity, gnInstallListener, GnCommplatformImplForBase.this) {
                    @Override
                    public void onReCheck() {
                        List<GnInstanllPackageInfo> list = gnInstallListener
                                .getNeedToInstallList();
                        Iterator<GnInstanllPackageInfo> iterator = list
                                .iterator();
                        while (iterator.hasNext()) {
                            GnInstanllPackageInfo info = iterator.next();
                            String packageName = info.packageName;
                            String versionName = info.versionName;
                            // 检查到未安装则通知安装失败
                            if (!GnCommonUtil.findApkIsExist(activity,
                                    packageName, versionName)) {
                                onError();
                                return;
                            }
                        }
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gnInstallListener.onComplete();
                            }
                        });
                    }

                };
                // isAutoInstall selects which standalone installer helper handles the listener's
                // install list.
                if (isAutoInstall) {
                    GnCommonUtil.startInstallForStandalone(activity,
                            GnCommplatformImplForBase.this, tempListener,
                            gnInstallListener.getNeedToInstallList());
                } else {
                    GnCommonUtil.commonInstallForStandalone(activity,
                            tempListener, gnInstallListener
                                    .getNeedToInstallList());
                }
            }
        }, taskTag);
    }
    
    public void createOrder(final Activity activity,final String rsaPrivate, final IGnCreateOrderListener gnCreateOrderListener) {
        // Queued directly without check. The order details come from the listener's
        // CreateOrderForStandalone.
        String taskTag = "createOrder";
        GnBaseService gnBaseService = GnSendMessageService.getInStance();
        gnBaseService.add(new GnCommand() {
            @Override
            public void run() {
                GnOrderInfo gnOrderInfo = null;
                Exception exception = null;
                CreateOrderForStandalone order = gnCreateOrderListener.getCreateOrderForStandalone();
                try {
                    // The submit time is captured once and reused in GnOrderInfo, so the request
                    // and the result carry the same value.
                    String submitTime = GnCreateOrderUtils.getSubmitTime();
                    String createOrderResult = GnCreateOrderUtils.getOrderByNoAccount(activity, rsaPrivate, GnCommonConfig.sAppId, 
                            order.getOutOrderNo(), order.getSubject(), "", order.getTotalFee(),order.getTotalFee(), "1", 
                            submitTime, null, null, null, null, null, null, null);
                    JSONObject orderJO = new JSONObject(createOrderResult);
                    // Any status other than the expected string raises GnException whose message
                    // is the whole raw response. A missing status key throws JSONException, which
                    // becomes the generic network error.
                    if(!"200010000".equals(orderJO.getString("status"))){
                        throw new GnException(createOrderResult);
                    }
                    gnOrderInfo = new GnOrderInfo(order.getOutOrderNo(), submitTime);
                } catch (GnException e) {
                    e.printStackTrace();
                    exception = e;
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMessage = "网络异常";
                    exception = new Exception(errorMessage);
                } finally {
                    // Exactly one callback fires, on the queue thread rather than the UI thread.
                    if (GnCommonUtil.isNotNull(exception)) {
                        gnCreateOrderListener.onError(exception);
                    }else{
                        gnCreateOrderListener.onComplete(gnOrderInfo);
                    }
                }
            }
        }, taskTag);
        
    }

	public void setApiKey(String apiKey) {
		// Replaces the app id at any time. getCommonParameters and getZaltaViaBaseInfoMap read it
		// on each call, so later requests use it, while the statistics agent keeps the key given
		// at init.
		if (GnCommonUtil.isNull(apiKey)) {
            throw new RuntimeException("apiKey为空");
        }
    	GnCommonConfig.sAppId = apiKey;
		Log.w("GSP", "请注意，你动态设置了apiKey，dynamicSettingApiKey:"+GnCommonConfig.sAppId);
	}
}
