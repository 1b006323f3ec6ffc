/*
 * Null-or-blank checks and quiet stream closing.
 */
package com.obtatec.gsp.util;

import java.io.Closeable;

/**
 * 基础工具
 */
public class GnUtils {

    /**
     * true 表示null或者toString()去掉空白后为空
     */
    public static boolean isNull(Object object) {
        // Uses toString, so a blank string or a StringBuilder of spaces counts as null, while the
        // number 0 does not.
        return object == null || "".equals(object.toString().trim());
    }

    public static boolean isNotNull(Object object) {
        return !isNull(object);
    }

    /**
     * 关闭流，忽略null和关闭时的异常
     */
    public static void closeIOStream(Closeable... closeables) {
        // Each stream is closed in its own try, so one failing close does not skip the rest.
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception e) {
                GnCommonUtil.printStackTrace(e);
            }
        }
    }
}
