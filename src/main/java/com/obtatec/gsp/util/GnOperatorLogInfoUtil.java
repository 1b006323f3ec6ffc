/*
 * Prints the log object's toString at error level through GnLogUtil; nothing is stored or sent.
 */
package com.obtatec.gsp.util;

import android.content.Context;

import com.obtatec.gsp.data.GnLogInfo;

/**
 * 运营日志
 */
class GnOperatorLogInfoUtil {

    /**
     * 把日志写到本地日志输出
     */
    static void saveLog(Context context, GnLogInfo gnLogInfo) {
        GnLogUtil.e("---operator log: " + gnLogInfo);
    }
}
