/*
 * Sends HTTP GET and POST requests through the Apache HttpClient and turns JSON array strings into
 * config maps keyed by id. The Context overloads check connectivity and then hand off to the plain
 * overloads, which build the request and pass it to getRespose. getRespose runs the request on a
 * new client and returns the body only for status 200; it returns null for any other status or any
 * exception. The two parsers build id-keyed maps and skip entries that fail to parse. Component
 * parsing also overrides the version from asset .version files and stores the final value in
 * GnCommonConfig.sGSPVersion.
 */
package com.obtatec.gsp.util;

import android.content.Context;
import android.util.Log;

import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.data.GnComponentConfigData;
import com.obtatec.gsp.data.GnDependConfigData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GnJsonUtil {
	private static final String TAG = "JsonUtil";

	/**
	 * get请求
	 */
	public static String getResponseForGet(String strUrl, Context context) {
		// When GnCommonUtil.isConnnected reports no connection, null is returned without a
		// request, so callers can't tell being offline from a failed request.
		if (GnCommonUtil.isConnnected(context)) {
			return getResponseForGet(strUrl);
		} else {
			return null;
		}
	}

	public static String getResponseForGet(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		return getRespose(httpRequest);
	}

	/**
	 * post请求
	 * 
	 */
	public static String getResponseForPost(String url, List<NameValuePair> nameValuePairs, Context context) {
		if (GnCommonUtil.isConnnected(context)) {
			return getResponseForPost(url, nameValuePairs);
		} else {
			return null;
		}
	}

	public static String getResponseForPost(String url, List<NameValuePair> nameValuePairs) {
		if (url == null || "" == url) {
			return null;
		}
		HttpPost request = new HttpPost(url);
		try {
			// UrlEncodedFormEntity may throw, and so may the request; both land in the catch,
			// which logs the error and returns null.
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			return getRespose(request);
		} catch (Exception e) {
			GnCommonUtil.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Works like getRespose but parses the body into a JSONObject, so a body that isn't JSON also
	 * ends in the catch and yields null.
	 */
	public static JSONObject getResposeJson(HttpUriRequest request) {

		try {
			// A new client is built for every call, so no connection or cookie state carries over
			// between requests.
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Any status other than 200, including other 2xx codes, returns null without reading
			// the body.
			if (HttpStatus.SC_OK != statusCode) {
				return null;
			}
			String result = EntityUtils.toString(httpResponse.getEntity());
			Log.i(TAG, "results=" + result);
			return new JSONObject(result);
		} catch (Exception e) {
			GnCommonUtil.printStackTrace(e);
		}
		return null;
	}

	public static String getRespose(HttpUriRequest request) {

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK != statusCode) {
				return null;
			}
			String result = EntityUtils.toString(httpResponse.getEntity());
			Log.i(TAG, "results=" + result);
			return result;
		} catch (Exception e) {
			GnCommonUtil.printStackTrace(e);
		}
		return null;
	}

	/**
	 * 将JSON字符串转换为Map对象
	 * 
	 */
	public static Map<Integer, GnComponentConfigData> parserComponentConfig(final Context context, final String result) {

		// A map is always returned, and it is empty when result can't be parsed as a JSON array.
		Map<Integer, GnComponentConfigData> configMap = new HashMap<Integer, GnComponentConfigData>();
		int length = 0;
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(result);
		} catch (Exception e1) {
			e1.printStackTrace();
			return configMap;
		}
		if (!GnCommonUtil.isNull(jsonArray)) {
			length = jsonArray.length();
		}
		GnLogUtil.i("读取本地assets下的config文件，解析得到的长度是：" + length);
		for (int i = 0; i < length; i++) {
			GnComponentConfigData config = new GnComponentConfigData();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// A missing or wrongly typed key throws JSONException, which the catch at the
				// loop's end handles: that entry is dropped and later entries are still parsed.
				config.id = jsonObject.getInt("id");
				config.name = jsonObject.getString("name");
				config.packageName = jsonObject.getString("packageName");
				config.path = jsonObject.getString("path");
				config.currentVersion = jsonObject.getString("currentVersion");

				GnLogUtil.i("默认配置版本：" + config.currentVersion);

				// check whether SDK in assets.If true,use the SDK version not
				// gsp
				String sdkVersionName = getSdkVersionName(context, "com.obtatec.gsp");
				if (GnCommonUtil.isNotNull(sdkVersionName)) {
					config.currentVersion = sdkVersionName;
					GnLogUtil.i("com.obtatec.gsp配置版本：" + config.currentVersion);
				}

				sdkVersionName = getSdkVersionName(context, "GioneeGameSdk");
				if (GnCommonUtil.isNotNull(sdkVersionName)) {
					config.currentVersion = sdkVersionName;
					GnLogUtil.i("GioneeGameSdk配置版本：" + config.currentVersion);
				}
				// The global is overwritten for every entry that gets this far, so after the loop
				// it holds the version of the last such entry.
				GnCommonConfig.sGSPVersion = config.currentVersion;
				GnLogUtil.i("最后加载配置版本：" + config.currentVersion);
				config.product = jsonObject.getString("product");
				config.minVersion = jsonObject.getString("minVersion");
				config.rom = jsonObject.getString("rom");
				config.model = jsonObject.getString("model");
				config.platform = jsonObject.getString("platform");
				config.md5 = jsonObject.getString("md5");
				config.test = jsonObject.getBoolean("test");
				// 如果通过argument来设定成test模式，则以argument的设定值为标准。
				if (GnCheckWorkMode.getInstance().mIsTestMode) {
					config.test = true;
				}
				// If two entries share an id, the later one replaces the earlier.
				configMap.put(config.id, config);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return configMap;
	}

	public static Map<Integer, GnDependConfigData> parserDependConfig(final String result) {
		Map<Integer, GnDependConfigData> configMap = new HashMap<Integer, GnDependConfigData>();
		int length = 0;
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(result);
		} catch (Exception e1) {
			e1.printStackTrace();
			return configMap;
		}
		if (!GnCommonUtil.isNull(jsonArray)) {
			length = jsonArray.length();
		}
		GnLogUtil.i("读取本地assets下的config文件，解析得到的长度是：" + length);
		for (int i = 0; i < length; i++) {
			GnDependConfigData config = new GnDependConfigData();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				config.id = jsonObject.getInt("id");
				JSONArray dependArray = jsonObject.getJSONArray("depend");
				// An empty depend array leaves config.depend at the default from
				// GnDependConfigData; a missing depend key throws and drops the whole entry.
				if (dependArray != null && dependArray.length() > 0) {
					config.depend = new int[dependArray.length()];
					for (int j = 0; j < dependArray.length(); j++) {
						config.depend[j] = dependArray.getInt(j);
					}
				}
				configMap.put(config.id, config);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return configMap;
	}

	/**
	 * < pkgname >.version文件中读取版本名。
	 */
	public static final String getSdkVersionName(Context context, String sdkModuleName) {
		// Only the first line of the asset is read, so a file holding "1.2.3" then more lines
		// gives "1.2.3". A missing or unreadable asset leaves the initial value, and an empty file
		// makes readLine return null.
		String versionName = "";
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = context.getResources().getAssets().open(sdkModuleName + ".version");
			reader = new BufferedReader(new InputStreamReader(is));
			versionName = reader.readLine();
		} catch (Exception e) {
			// 文件不存在时返回空字符串
		} finally {
			GnUtils.closeIOStream(is);
			GnUtils.closeIOStream(reader);
		}
		return versionName;
	}
}
