package com.obtatec.gsp.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

import com.obtatec.gsp.GnCallbackListener;
import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.data.GnCheckUpdate;
import com.obtatec.gsp.data.GnComponentConfigData;
import com.obtatec.gsp.data.GnInstanllPackageInfo;
import com.obtatec.gsp.data.GnLogInfo;
import com.obtatec.gsp.data.GnPackageInfo;
import com.obtatec.gsp.dialog.GnDownloadDialog;
import com.obtatec.gsp.dialog.GnInstallAimgoDialog;
import com.obtatec.gsp.result.GnOperatorType;
import com.obtatec.gsp.result.GnResultCode;
import com.obtatec.gsp.service.GnBaseInstallListener;
import com.obtatec.gsp.service.GnCommplatformImplForBase;
import com.obtatec.gsp.ui.values.GnPublic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class GnCommonUtil extends GnUtils {
	// 安装等待时间 25秒
	private static final int DEFALUT_INSTALL_WAIT_TIME = 25000;

	/**
	 * 获取SIM卡的IMSI
	 */
	public static String getSimSerialNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}

	/**
	 * 获取数据保存目录
	 */
	private static String savePath(Context context) {
		String savePath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && isAvaiableSpace()) {// 优先存储到sdcard中
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath(); // 获得外部存储路径
			File file = new File(savePath, "gsp");

			if (!file.exists()) {
				file.mkdirs();
			} else if (!file.isDirectory()) {
				file.mkdirs();
			}
			savePath = file.getAbsolutePath();
		} else {
			savePath = context.getFilesDir().getAbsolutePath();
		}
		return savePath;
	}

	/**
	 * 若sdcard中可用空间小于50M，则gsp数据存储到内部存储器中
	 */
	public static boolean isAvaiableSpace() {
		boolean ishasSpace = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			long availableSpare = blocks * blockSize;
			if (availableSpare > (50 * 1024 * 1024)) {
				ishasSpace = true;
			} else {
				GnLogUtil.d("==剩余空间MB,availableSpare = " + (availableSpare / (1024 * 1024)));
			}
		}
		return ishasSpace;
	}

	/**
	 * 验证码保存路径
	 */
	public static String getVerificationCodePath(Context context) {
		return savePath(context) + File.separator + "gn_verificationCode";
	}

	/**
	 * 位置信息保存路径
	 */
	public static String getLocationPath(Context context) {
		return savePath(context) + File.separator + "gn_location";
	}

	/**
	 * 获取文件保存路径
	 */
	public static File getDownloadAppPath(Context context, String appName) {
		if (GnCommonUtil.isNull(appName)) {
			appName = "temp.apk";
		} else {
			if (!(appName.toLowerCase(Locale.getDefault()).endsWith(".apk"))) {
				appName += ".apk";
			}
		}
		String savePath = savePath(context) + File.separator + "gntemp_gnDownloadApp_" + appName;

		return new File(savePath);
	}

	/**
	 * 获取升级文件保存路径
	 */
	public static File getUpdateAppPath(Context context) {
		String savePath = savePath(context) + File.separator + "gntemp_gnUpdateApp.apk";

		return new File(savePath);
	}

	/**
	 * 临时文件超过阈值时执行清理，始终返回false
	 */
	public static boolean checkSpace(Context context) {
		String savePath = savePath(context);
		File savePathFile = new File(savePath);
		File[] savePathFileArray = savePathFile.listFiles();
		if (isNull(savePathFileArray) || savePathFileArray.length == 0) {
			return false;
		}

		int size = 0;
		for (File file : savePathFileArray) {
			if (file.getName().indexOf("gntemp_") > -1) {
				size += file.length();
			}
		}
		// sdcard与内部空间的清理阈值均为500M
		if (savePathFileArray[0].getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			if (size < 524288000) {
				return false;
			}
		} else {
			if (size < 524288000) {
				return false;
			}
		}

		GnLogUtil.w("广告数据大小为：" + size + ",执行清理");
		for (File file : savePathFileArray) {
			if (file.getName().indexOf("gntemp_") > -1) {
				GnLogUtil.w("删除数据:" + file.getAbsolutePath());
				file.delete();
			}
		}
		return false;
	}

	/**
	 * 获取静态广告图片的byte[]
	 */
	public static byte[] getStaticADPicture(String filePath) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream is = null;
		try {
			is = new FileInputStream(filePath);
			byte[] buffer = new byte[4 * 1024];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				bos.write(buffer, 0, count);
			}
			bos.flush();
		} catch (Exception e) {
			printStackTrace(e);
		} finally {
			closeIOStream(is, bos);
		}
		return bos.toByteArray();
	}

	/**
	 * true 表示null false表示不为null
	 */
	public static boolean isNull(Object object) {
		if ((object == null) || ("".equals(object.toString().trim()))) {
			return true;
		}
		return false;
	}

	/**
	 * 把byte[]转换为inputStream
	 */
	public static InputStream parseBytesToInputStream(byte[] b) {
		return new ByteArrayInputStream(b);
	}

	/**
	 * 返回包含输入流InputStream中所有数据的字节数组。方法会自动关闭输入流。
	 * @param is	输入流，方法会自动关闭输入流
	 * @return	包含输入流数据的二进制byte[]
	 * @throws IOException
	 */
	public static byte[] readInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = is.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			GnCommonUtil.closeIOStream(is, out);
		}
		return out.toByteArray();
	}

	/**
	 * 将输入流的数据拷贝到输出流中，方法会关闭输入流与输出流。
	 * @param is	输入流，方法会自动关闭输入流
	 * @param out	输出流，方法会自动关闭输出流
	 * @throws IOException
	 */
	public static void copyStream(InputStream is, OutputStream out) throws IOException {
		try {
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = is.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			GnCommonUtil.closeIOStream(is, out);
		}
	}

	/**
	 * 清除基础运营广告播放标识位
	 */
	public static void clearGnBaseAdFlag(Intent intent) {
		if ((intent != null) && (intent.getExtras() != null)) {
			intent.putExtra("isLoaded", true);
		}
		return;
	}
	
	/**
	 * 判断基础运营广告是否已经播放
	 * 1.都已经播放
	 * 2.没有一个广告能播 
	 */
	public static boolean isLoadAd(Intent intent) {
		if ((intent != null) && (intent.getExtras() != null)) {
			return intent.getExtras().getBoolean("isLoaded");
		}
		return false;
	}
	
	public static boolean getPopupWindowFlag(Intent intent){
		if ((intent != null) && (intent.getExtras() != null)) {
			return intent.getExtras().getBoolean("PopupWindowFlag",false);
		}
		return false;
	}
	
	public static Bundle putPopupWindowFlag(Bundle extras, boolean isPopupWindow){
		if(isNull(extras)){
			extras = new Bundle();
		}
		
		extras.putBoolean("PopupWindowFlag", isPopupWindow);
		return extras;
	}

	/**
	 * 正则：验证邮箱
	 */
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^\\w+([\\.-]?\\w+)*@\\w+([\\.-]?\\w+)*(\\.\\w{2,3})+$");

	/**
	 * 验证邮箱
	 */
	public static boolean isEmailAddress(String emailAddress) {
		if (isNull(emailAddress)) {
			return false;
		}
		Matcher matcher = EMAIL_PATTERN.matcher(emailAddress.trim());
		boolean flag = false;
		while (matcher.find()) {
			String url = matcher.group();
			GnLogUtil.i("-----------url=" + url);
			if ((emailAddress != null) && (emailAddress.trim().equals(url))) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 正则：验证手机号
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^0?\\d{11}$");

	/**
	 * 验证手机号，为十一位数字，开头的0可以不写
	 */
	public static boolean isPhone(String phone) {
		if (isNull(phone)) {
			return false;
		}
		Matcher matcher = PHONE_PATTERN.matcher(phone.trim());
		return matcher.matches();
	}

	/**
	 * 获取经纬度
	 */
	public static void getLocation(Context context) {
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider = LocationManager.GPS_PROVIDER;

		long minTime = 1000; // 每隔1秒收到通知一次
		float minDistance = 0; // 设置通知的最小位移变化，位移变化超过此值后通知，单位为m
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onLocationChanged(Location location) {
				locationManager.removeUpdates(this);// 收到一次位置后停止监听
				if (location != null) {
					Log.i("SuperMap", "Location changed : Lat: " + location.getLatitude() + " Lng: "
							+ location.getLongitude());
				}
			}
		};
		locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener);

		try {
			// 首先获取上一次的位置
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {// 还没有上一次的位置
				return;
			}
			double latitude = location.getLatitude(); // 纬度
			double longitude = location.getLongitude(); // 经度

			Geocoder geocoder = new Geocoder(context);
			int maxResults = 1;
			// 位置编码查找
			 geocoder.getFromLocation(latitude, longitude, maxResults);

		} catch (IOException e) {
			printStackTrace(e);
		}
	}

	static long sGetInstallAPKDialogTime = 0;

	/**
	 * 安装apk提示
	 */
	public static void getInstallAPKDialog(Context context, List<GnComponentConfigData> needToUpdateGnPackageInfo,
			List<GnComponentConfigData> needToAddGnPackageInfo, final GnCallbackListener<String> cb) {
		if ((System.currentTimeMillis() - sGetInstallAPKDialogTime) < TIP_INTERVAL) {
			sGetInstallAPKDialogTime = System.currentTimeMillis();
			return;
		}
		sGetInstallAPKDialogTime = System.currentTimeMillis();

		// 把需要安装和更新的页面展示
		final StringBuffer sb = new StringBuffer();
		if (needToUpdateGnPackageInfo.size() > 0) {
			for (int i = 0; i < needToUpdateGnPackageInfo.size(); i++) {
				GnComponentConfigData gnComponentConfigData = needToUpdateGnPackageInfo.get(i);
				sb.append(gnComponentConfigData.name);
				if (i != (needToUpdateGnPackageInfo.size() - 1)) {
					sb.append("\r\n");
				}
			}
		}
		if (needToAddGnPackageInfo.size() > 0) {
			if (isNotNull(sb.toString())) {
				sb.append("\r\n");
			}
			for (int i = 0; i < needToAddGnPackageInfo.size(); i++) {
				GnComponentConfigData gnComponentConfigData = needToAddGnPackageInfo.get(i);
				sb.append(gnComponentConfigData.name);
				if (i != (needToAddGnPackageInfo.size() - 1)) {
					sb.append("\r\n");
				}
			}
		}
		sb.append("\r\n").append("--其它修复和优化");
		final GnDownloadDialog alertDialog = new GnDownloadDialog(context);
		alertDialog.findViewById(GnPublic.id.default_id).setVisibility(View.GONE);
		alertDialog.findViewById(GnPublic.id.re_download_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				cb.callback(GnResultCode.COM_PLATFORM_SUCCESS, sb.toString());
			}
		});
		cb.callback(GnResultCode.COM_PLATFORM_SUCCESS, sb.toString());
	}

	static long sGetTipDialogTime = 0;

	final static int TIP_INTERVAL = 1000;// 提示间隔时间 1000毫秒

	/**
	 * 提示对话框
	 */
	public static synchronized void getTipDialog(Context context, String message) {
		if ((System.currentTimeMillis() - sGetTipDialogTime) < TIP_INTERVAL) {
			sGetTipDialogTime = System.currentTimeMillis();
			return;
		}
		sGetTipDialogTime = System.currentTimeMillis();
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 安装时进度训示
	 */
	public static Dialog getcheckLocalEnvironmentDialog(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(false);
		Dialog dialog = builder.create();
		return dialog;
	}

	/**
	 * 写文件
	 * @return ture- 写成功 false-写失败
	 */
	public static boolean writeFile(String filePath, String content) {
		boolean result = true;
		OutputStream os = null;
		try {
			os = new FileOutputStream(new File(filePath));
			os.write(content.getBytes());
			os.flush();
		} catch (Exception e) {
			result = false;
			printStackTrace(e);
		} finally {
			closeIOStream(os);
		}
		return result;
	}

	/**
	 * 删除文件
	 */
	public static boolean deleteFile(String filePath) {
		boolean result = true;
		try {
			File file = new File(filePath);
			result = file.delete();
		} catch (Exception e) {
			result = false;
			printStackTrace(e);
		}
		return result;
	}

	/**
	 * 读文件
	 */
	public static String readFile(String filePath) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream is = null;
		try {
			if (!(new File(filePath).exists())) {
				return null;
			}
			is = new FileInputStream(filePath);
			byte[] buffer = new byte[4 * 1024];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				bos.write(buffer, 0, count);
			}
			bos.flush();
			return bos.toString();
		} catch (Exception e) {
			printStackTrace(e);
		} finally {
			closeIOStream(is, bos);
		}
		return null;
	}

	/**
	 * 检测是否在模拟器上运行 true-在模拟器上运行 false-不是在模拟器上运行
	 */
	public static boolean isEmulator(Context context) {
		if (Build.MODEL.toLowerCase(Locale.getDefault()).equals("sdk")
				|| Build.MODEL.toLowerCase(Locale.getDefault()).equals("google_sdk")) {
			return true;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if (imei != null && (!imei.equals("000000000000000"))) {
			return false;
		}
		return true;
	}

	/**
	 * 获取当前版本号
	 * @return 当前应用的版本号
	 */
	public static String getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			printStackTrace(e);
		}
		return String.valueOf(versionCode);
	}

	/**
	 * 获取应用版本名称，去掉开头的v
	 */
	public static String getVersionName(Context context, String packageName) {
		String versionName = "";
		try {
			// 获取软件版本名称，对应AndroidManifest.xml下android:versionName
			versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			if (isNotNull(versionName) && versionName.toLowerCase(Locale.getDefault()).startsWith("v")) {
				versionName = versionName.substring(1);
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * 应用是否安装
	 * @return false-未安装或未升级
	 */
	public static boolean findApkIsExist(Context context, String packageName, String versionName) {
		String localVersionName = getVersionName(context, packageName);
		if (compareVersion(localVersionName, versionName) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 按数字逐段比较版本号（1.10.0 高于 1.9.0），缺少的段按0计
	 * @return 负数、0、正数分别表示version1低于、等于、高于version2
	 */
	public static int compareVersion(String version1, String version2) {
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			int part1 = i < parts1.length ? parseIntegerFromString(parts1[i].replaceAll("\\D.*", "")) : 0;
			int part2 = i < parts2.length ? parseIntegerFromString(parts2[i].replaceAll("\\D.*", "")) : 0;
			if (part1 != part2) {
				return part1 < part2 ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * 按照包名拉起APP
	 */
	public static boolean launchApp(Context context, String packageName) {
		if (isInstallByread(context, packageName)) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			context.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 该应用是否安装
	 */
	private static boolean isInstallByread(Context context, String packageName) {
		if (isNull(packageName)) {
			return false;
		}
		String filePath = context.getFilesDir().getParent();
		return new File(filePath + "/../" + packageName).exists();
	}

	/**
	 * 创建通知，提示正在下载APK
	 */
	public static void showNotification(Context context, int notificationId, String text) {
		int icon = android.R.drawable.stat_sys_download;
		PendingIntent.getActivity(context, 0, new Intent(), 0);

		Notification notification = new Notification(icon, text, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.icon = icon;
		notification.tickerText = text;

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * 取消通知，下载APK完成
	 */
	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

	public static int getNotificationId() {
		return (notificationId++);
	}

	private static int notificationId = 50000;
	public static final int INSTALL_REPLACE_EXISTING = 2;

	/**
	 * 将错误信息保存到本地日志
	 */
	public static void sendErrorInfo(Context context, Exception e, String adId) {
		String errorInfo = e.toString();
		// 返回此 throwable 的跟踪栈元素
		StringBuffer sb = new StringBuffer();
		for (StackTraceElement ele : e.getStackTrace()) {
			sb.append(ele.toString() + "--new line--");
		}
		errorInfo = sb.toString();

		GnLogUtil.e("---error info: " + errorInfo);

		// 保存到本地后台
		GnOperatorLogInfoUtil.saveLog(context, new GnLogInfo(context, GnOperatorType.OPENADERROR, adId, errorInfo,
				true));
	}

	/**
	 * 获取当前方法的名称
	 */
	public static String getCurrentMethodName(Exception e) {
		return e.getStackTrace()[0].getMethodName();
	}

	/**
	 * 获取调用此方法当前方法的名称
	 */
	public static String getMethodNameByCall() {
		return new Exception().getStackTrace()[1].getMethodName();
	}

	/**
	 * 转换 String为 int型数字
	 */
	public static Integer parseIntegerFromString(String string) {
		int result = 0;
		try {
			if (isNull(string)) {
				return result;
			}
			result = Integer.parseInt(string);
		} catch (NumberFormatException e) {
			printStackTrace(e);
		}
		return result;
	}

	/**
	 * 打印程序中触发的异常
	 */
	public static void printStackTrace(Exception e) {
		if (GnCommonConfig.sPrintExceptionMessage) {
			e.printStackTrace();
		}

	}

	/**
	 * 输出错误并关闭Activity
	 */
	public static void printErrorByActivity(Activity activity, int resultCode) {
		String resultDesc = GnResultCode.getResult(resultCode);
		if (isNull(resultDesc)) {
			GnLogUtil.d("请求错误码 :" + resultCode);
		} else {
			GnLogUtil.d("请求错误码 :" + resultCode + "," + "错误描述 :" + resultDesc);
		}
		activity.finish();
	}

	/**
	 * 当前界面是否为本APP，跳转场景，安装场景，home键
	 */
	public static boolean isTopApp(Context context) {
		return isTopApp(context, context.getPackageName());
	}

	/**
	 * 当前界面是否为本APP，跳转场景，安装场景，home键
	 */
	public static boolean isTopApp(Context context, String packageName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return judgeByCurrentProcess(context, packageName);
		} else {
			return judgeByCurrentTask(context, packageName);
		}
	}

	/**
	 * 本APP的进程是否在前台 5.0
	 */
	private static boolean judgeByCurrentProcess(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (packageName.equals(appProcess.processName)) {
				return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * 当前任务栈是否为本APP
	 */
	private static boolean judgeByCurrentTask(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName componentName = tasks.get(0).topActivity;
			String taskPackageName = componentName.getPackageName();
			return packageName.equals(taskPackageName);
		}
		return false;
	}

	/**
	 * 启动线程监测当前应用是否仍为栈顶应用，离开栈顶后复位运行标识
	 */
	public static boolean checkCurrentAppIsTopApp(final Context context) {
		if (!GnCommonConfig.IS_RUNNING_THREAD) {
			GnCommonConfig.IS_RUNNING_THREAD = true;
			new Thread() {
				public void run() {
					do {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					} while (isTopApp(context));
					GnCommonConfig.IS_RUNNING_THREAD = false;
				};
			}.start();
		}
		return GnCommonConfig.IS_RUNNING_THREAD;
	}

	/**
	 * 是否联网
	 */
	public static boolean isConnnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
			if (networkInfo != null) {
				for (NetworkInfo info : networkInfo) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * 根据屏幕的高宽，dp转化为px
	 * @param context 上下文实例
	 * @param dpValue dp值
	 * @return 对应的px值
	 */
	public static int parsePxByDp(Context context, int dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources()
				.getDisplayMetrics());
	}

	/**
	 * 根据屏幕的高宽，sp转化为px
	 * @param context 上下文实例
	 * @param spValue sp的值
	 * @return 对应的px值
	 */
	public static int parsePxBySp(Context context, int spValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources()
				.getDisplayMetrics());
	}

	/**
	 * 获取屏幕的高宽
	 */
	public static Integer[] getDefaultDisplayWidthAndHeight(Context context) {
		if (context instanceof Activity) {
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			return new Integer[] { display.getWidth(), display.getHeight() };
		} else {
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			return new Integer[] { displayMetrics.widthPixels, displayMetrics.heightPixels };
		}
	}

	/**
	 * 升级测试环境配置文件提示，没有确认键
	 */
	public static AlertDialog.Builder isUpdateAppConfig(Context context, final GnCheckUpdate gnCheckUpdate) {
		return new AlertDialog.Builder(context).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 获取手机中所有应用的版本信息
	 */
	public static List<GnPackageInfo> getInstallApplicationInfo(Context context) {
		List<GnPackageInfo> list = new ArrayList<GnPackageInfo>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		GnPackageInfo gnPackageInfo = null;
		for (PackageInfo pi : packs) {
			gnPackageInfo = new GnPackageInfo();
			gnPackageInfo.packageName = pi.applicationInfo.packageName;
			gnPackageInfo.versionName = getVersionName(context, pi.applicationInfo.packageName);
			list.add(gnPackageInfo);
		}
		return list;
	}

	/**
	 * 把assets下的apk拷贝到本地保存路径
	 * @return 返回本地保存的文件，如果失败则返回null
	 */
	public static File copyApk(Context context, GnComponentConfigData gnComponentConfigData) {

		File savePath = GnCommonUtil.getDownloadAppPath(context,
				getSaveLocalApkName(gnComponentConfigData.packageName, gnComponentConfigData.currentVersion));
		FileOutputStream fos = null;
		try {
			if (savePath.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				fos = new FileOutputStream(savePath);
			} else {
				fos = context.openFileOutput(savePath.getName(), Context.MODE_WORLD_READABLE);
			}
			copyStream(context.getAssets().open(gnComponentConfigData.path), fos);
			return savePath;
		} catch (FileNotFoundException e) {
			printStackTrace(e);
			String errorMessage = "应用下载异常:获取本地保存地址或者读取assets apk文件失败";
			GnLogUtil.w(errorMessage);
		} catch (Exception e) {
			printStackTrace(e);
			GnLogUtil.w("下载jar到本地的时候失败，jar包信息：" + gnComponentConfigData);
		} finally {
			closeIOStream(fos);
		}
		return null;
	}

	/**
	 * 获取保存在本地的apk包名字
	 */
	public static String getSaveLocalApkName(String packageName, String version) {
		return packageName + "userflag" + version;
	}
	
	/**
	 * 开始安装广告，基础广告加载成功
	 */
	public static void startInstall(final Activity activity, GnCommplatformImplForBase impl,
			final GnBaseInstallListener installCallback, List<GnInstanllPackageInfo> needToInstallList) {
		if (isNull(needToInstallList) || needToInstallList.isEmpty()) {// 如果需要安装为空，则直接返回
			installCallback.onReCheck();
			return;
		}

		if (GnCommonUtil.isGionee()) {
			final Dialog checkLocalEnvironmentDialog = getcheckLocalEnvironmentDialog(activity, "提示",
					"正在初始化AmigoPlay安全插件...", false, false);
			try {
				checkLocalEnvironmentDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PACKAGE_ADDED"); // 接收安装广播
			filter.addDataScheme("package");// 录入接收的数据Schem
			final MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
			List<GnInstanllPackageInfo> tempNeedToInstallList = new ArrayList<GnInstanllPackageInfo>();
			tempNeedToInstallList.addAll(needToInstallList);

			// 启动子线程，若到一定时间，监听器没有返回，则回调重新检查
			final Thread thread = new Thread() {
				public void run() {
					try {
						Thread.sleep(DEFALUT_INSTALL_WAIT_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					try {
						checkLocalEnvironmentDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						activity.unregisterReceiver(myBroadcastReceiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					installCallback.onReCheck();
				};
			};
			myBroadcastReceiver.addParamter(tempNeedToInstallList, thread);

			activity.registerReceiver(myBroadcastReceiver, filter);
			thread.start();

			for (GnInstanllPackageInfo gnInstanllPackageInfo : needToInstallList) {
				GnCommonUtil.defaultInstall(activity, gnInstanllPackageInfo.filePath);
			}
		} else {
			commonInstall(activity, installCallback, needToInstallList);
		}
	}

	/**
	 * 开始安装广告，基础广告加载成功（独立版）
	 */
	public static void startInstallForStandalone(final Activity activity, GnCommplatformImplForBase impl,
			final GnBaseInstallListener gnInstallListener, List<GnInstanllPackageInfo> needToInstallList) {
		if (isNull(needToInstallList) || needToInstallList.isEmpty()) {// 如果需要安装为空，则直接返回
			gnInstallListener.onReCheck();
			return;
		}

		if (GnCommonUtil.isGionee()) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PACKAGE_ADDED"); // 接收安装广播
			filter.addDataScheme("package");// 录入接收的数据Schem
			final MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
			List<GnInstanllPackageInfo> tempNeedToInstallList = new ArrayList<GnInstanllPackageInfo>();
			tempNeedToInstallList.addAll(needToInstallList);
			final Thread thread = new Thread() {
				public void run() {
					try {
						Thread.sleep(DEFALUT_INSTALL_WAIT_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						activity.unregisterReceiver(myBroadcastReceiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					gnInstallListener.onReCheck();
				};
			};
			myBroadcastReceiver.addParamter(tempNeedToInstallList, thread);

			activity.registerReceiver(myBroadcastReceiver, filter);
			thread.start();

			for (GnInstanllPackageInfo gnInstanllPackageInfo : needToInstallList) {
				GnCommonUtil.defaultInstall(activity, gnInstanllPackageInfo.filePath);
			}
		} else {
			gnInstallListener.onReCheck();
		}
	}

	/**
	 * 通用版安装
	 */
	static void commonInstall(final Activity activity, final GnBaseInstallListener installCallback,
			final List<GnInstanllPackageInfo> needToInstallList) {
		GnInstallAimgoDialog gnInstallAimgoDialog = GnInstallAimgoDialog.getInstance(activity);
		try {
			if (gnInstallAimgoDialog.isShowing()) {
				gnInstallAimgoDialog.dismiss();
			}
			
			// 关闭之前对话框，然后重新打开
			GnInstallAimgoDialog.sGnInstallAimgoDialog = null;
			gnInstallAimgoDialog = GnInstallAimgoDialog.getInstance(activity);
			gnInstallAimgoDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		gnInstallAimgoDialog.findViewById(GnPublic.id.re_download_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					GnInstallAimgoDialog.getInstance(activity).dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (GnInstanllPackageInfo gnInstanllPackageInfo : needToInstallList) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(gnInstanllPackageInfo.filePath)),
							"application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
				installCallback.waitInstallCallback();// 等待回调
			}
		});
		gnInstallAimgoDialog.findViewById(GnPublic.id.cancel_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					GnInstallAimgoDialog.getInstance(activity).dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				installCallback.onReCheck();
			}
		});
	}

	/**
	 * 通用版安装
	 */
	public static void commonInstallForStandalone(final Activity activity, final GnBaseInstallListener installCallback,
			final List<GnInstanllPackageInfo> needToInstallList) {

		for (GnInstanllPackageInfo gnInstanllPackageInfo : needToInstallList) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(gnInstanllPackageInfo.filePath)),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
		installCallback.waitInstallCallback();// 等待回调
	}

	/**
	 * 广播接收
	 */
	static class MyBroadcastReceiver extends BroadcastReceiver {
		private List<GnInstanllPackageInfo> mTempNeedToInstallList;
		private Thread mThread;

		private MyBroadcastReceiver() {
		}

		public void addParamter(List<GnInstanllPackageInfo> tempNeedToInstallList, Thread thread) {
			this.mTempNeedToInstallList = tempNeedToInstallList;
			this.mThread = thread;
		}

		public void onReceive(Context context, android.content.Intent intent) {

			try {
				String packageName = intent.getDataString().substring(8);
				GnLogUtil.i("---------------收到新装应用包名：" + packageName);
				for (GnInstanllPackageInfo gnInstanllPackageInfo : this.mTempNeedToInstallList) {
					if (packageName.equals(gnInstanllPackageInfo.packageName)) {
						this.mTempNeedToInstallList.remove(gnInstanllPackageInfo);
						break;
					}
				}

				if (this.mTempNeedToInstallList.size() == 0) { // 全部安装完成，唤醒等待线程
					this.mThread.interrupt();
				}
			} catch (Exception e) {
				printStackTrace(e);
			}
		};
	}

	/**
	 * 默认安装包
	 */
	public static void defaultInstall(final Context context, final String filePath) {
		if (isNull(context)) {
			return;
		}
		new Thread() {
			public void run() {
				GnLogUtil.i("---------------开始装应用包：" + filePath);

				boolean result = false;

				// 用第一种方法，如果返回false,则用第二种方法
				if (result) {
					return;
				}
				GnLogUtil.i("---------------第一次安装失败，尝试第二种方式" + filePath);
				installByPackageManager(context, filePath);
				GnLogUtil.i("---------------结束第二种方式");
			};
		}.start();
	}

	/**
	 * 通过系统方法静默安装
	 */
	private static void installByPackageManager(Context context, String filePath) {
		String className = PackageManager.class.getName();
		String methodName = "installPackage";
		try {
			Class<?> observer = Class.forName("android.content.pm.IPackageInstallObserver");
			Field field = null;
			try {
				field = PackageManager.class.getDeclaredField("INSTALL_REPLACE_EXISTING");
			} catch (Exception e) {
				field = PackageManager.class.getDeclaredField("INSTALL_REPLACE_EXISTING");
			}

			int flags = field.getInt(null);

			Class[] parameterTypes = { Uri.class, observer, int.class, String.class };
			Object[] args = { Uri.fromFile(new File(filePath)), null, flags, context.getPackageName() };

			Object result = GnReflectionTools
					.invokeMethod(className, context.getPackageManager(), methodName, parameterTypes, args);
			GnLogUtil.i("---------------第二种方式结果：" + result);
		} catch (Exception e) {
			e.printStackTrace();
			GnLogUtil.i("---------------第二种方式异常：" + e);
		}
	}

	/**
	 * root权限 install 系列
	 */
	public static boolean installByRoot(Context context, File apkPath) {
		boolean result = false;
		Process process = null;
		OutputStream out = null;
		InputStream in = null;

		try {
			process = Runtime.getRuntime().exec("su"); // 切换到root帐号

			out = process.getOutputStream();

			out.write(("pm install -r " + apkPath + "\nexit\n").getBytes());
			out.flush();

			in = process.getInputStream();
			int len = 0;
			byte[] bs = new byte[256];
			while (-1 != (len = in.read(bs))) {
				String state = new String(bs, 0, len);
				if (state.equals("Success\n")) {
					result = true;
					Log.e("成功", state);
					break;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 通过pm命令安装apk
	 * @param path
	 *            apk 路径
	 */
	private static final boolean installByCommand(String path) {
		String result = null;
		try {
			long t1 = System.currentTimeMillis();

			if (compareVersion("4.2.0", getRomVersion()) <= 0) {// 大于或等于 4.2.0
				result = executeCommand("pm", "install", "-r", "-d", path);
			} else {
				result = executeCommand("pm", "install", "-r", path);
			}

			long t2 = System.currentTimeMillis();
			GnLogUtil.i("install apk time: " + (t2 - t1) + ", path = " + path);
		} catch (Exception e) {
			GnLogUtil.e("installApk. path = " + path + ", " + e.toString());
		}
		GnLogUtil.i(" path = " + path + ", result = " + result);
		return null != result && result.contains("Success");
	}

	private static final String executeCommand(String... cmd) throws Exception {
		String result = null;
		ProcessBuilder processBuilder = new ProcessBuilder(cmd);
		Process process = null;
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int read = -1;
			process = processBuilder.start();
			baos.write('/');
			is = process.getInputStream();
			while ((read = is.read()) != -1) {
				baos.write(read);
			}
			byte[] data = baos.toByteArray();
			result = new String(data);
		} finally {
			closeIOStream(is, baos);
			try {
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 判断当前手机品牌是否为金立：true是，false否
	 */
	public static boolean isGionee() {
		try {
			String className = "android.os.SystemProperties";
			String methodName = "get";
			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = { String.class, String.class };
			Object[] args = { "ro.product.manufacturer", "" };

			Object roProductManufacturer = GnReflectionTools.invokeMethod(className, methodName, parameterTypes, args);
			if (!("GiONEE".toLowerCase(Locale.getDefault()).equals(roProductManufacturer.toString()
					.toLowerCase(Locale.getDefault())))) {
				return false;
			}
			return true;
		} catch (Exception e) {
			printStackTrace(e);
		}
		return false;
	}

	/**
	 * 获取手机型号
	 */
	public static String getModel() {
		String model = "";
		try {
			String className = "android.os.SystemProperties";
			String methodName = "get";
			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = { String.class, String.class };
			Object[] args = { "ro.product.model", "" };

			Object roProductModel = GnReflectionTools.invokeMethod(className, methodName, parameterTypes, args);
			model = roProductModel.toString();
		} catch (Exception e) {
			printStackTrace(e);
		}
		return model;
	}

	/**
	 * 获取rom版本
	 */
	public static String getRomVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPlatform() {
		String platform = "";
		try {
			String className = "android.os.SystemProperties";
			String methodName = "get";
			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = { String.class, String.class };
			Object[] args = { "ro.mediatek.platform", "" };

			Object roPlatform = GnReflectionTools.invokeMethod(className, methodName, parameterTypes, args);

			if (isNull(roPlatform)) {
				args = new Object[] { "ro.hw_platform", "" };
				roPlatform = GnReflectionTools.invokeMethod(className, methodName, parameterTypes, args);
			}
			platform = roPlatform.toString();
		} catch (Exception e) {
			printStackTrace(e);
		}
		return platform;
	}

	/**
	 * true-存在
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (GnCommonUtil.isNull(packageName)) {
			return false;
		}
		try {
			context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
