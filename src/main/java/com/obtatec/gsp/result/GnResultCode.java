/*
 * Maps result codes to descriptions, and records a code with its exception on a GnBaseAd.
 */
package com.obtatec.gsp.result;

import android.content.Context;

import com.obtatec.gsp.data.GnBaseAd;

/**
 * 结果码。0表示成功，大于0表示错误。
 */
public class GnResultCode {
    public static final int COM_PLATFORM_SUCCESS = 0;
    public static final int UNKNOWN_ERROR = 1;
    public static final int SAVE_FILE_FAILED = 2;
    public static final int DOWNLOAD_APP_FAILED = 3;
    public static final int CANCEL = 4;

    /**
     * 结果码的描述，未知的结果码返回""
     */
    public static String getResult(int resultCode) {
        switch (resultCode) {
        case COM_PLATFORM_SUCCESS:
            return "成功";
        case UNKNOWN_ERROR:
            return "未知错误";
        case SAVE_FILE_FAILED:
            return "保存文件失败";
        case DOWNLOAD_APP_FAILED:
            return "下载应用失败,";
        case CANCEL:
            return "用户取消";
        default:
            return "";
        }
    }

    /**
     * 把结果码和异常信息记到gnBaseAd
     */
    public static void addResult(Context context, GnBaseAd gnBaseAd, int resultCode, Exception e) {
        gnBaseAd.resultCode = resultCode;
        // String concatenation prints a null e as "null". For example, CANCEL with an IOException
        // gives "用户取消:" followed by the exception's toString, and an unknown code gives a
        // description that starts with the colon.
        gnBaseAd.resultDesc = getResult(resultCode) + ":" + e;
    }
}
