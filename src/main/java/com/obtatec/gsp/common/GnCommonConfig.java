/*
 * Process-wide static settings shared across the SDK, with no synchronisation of their own; a
 * value assigned in one place is read everywhere else.
 */
package com.obtatec.gsp.common;

import com.obtatec.gsp.GnEFloatingBoxPositionModel;
import com.obtatec.gsp.GnEType;

/**
 * SDK的全局配置
 */
public class GnCommonConfig {
    /**
     * init或setApiKey传入的apiKey
     */
    public static String sAppId;

    /**
     * Null until assigned, unlike the fields below that start with defaults.
     */
    public static GnEType sGnEType;

    /**
     * 是否已初始化。init在它上面加锁，所以是Boolean而不是boolean。
     */
    public static Boolean sIsInitSuccess = Boolean.FALSE;

    /**
     * 悬浮按钮的初始位置
     */
    public static GnEFloatingBoxPositionModel sOriginPositionModel = GnEFloatingBoxPositionModel.LEFT_BOTTOM;

    /**
     * 组件配置解析后得到的版本
     */
    public static String sGSPVersion;

    /**
     * 是否打印捕获到的异常
     */
    public static boolean sPrintExceptionMessage = true;

    /**
     * 检查应用是否在栈顶的线程是否在运行
     */
    public static boolean IS_RUNNING_THREAD;
}
