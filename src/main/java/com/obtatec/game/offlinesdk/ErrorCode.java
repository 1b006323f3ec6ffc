/*
 * Maps payment result codes to fixed Chinese descriptions for the callbacks GamePayer and
 * GamePlatformImpl make. The codes are strings because they arrive as strings from the Amigo payer
 * and from the JSON in order-creation errors. A static initializer fills a lookup table with the
 * eight failure codes. getErrorDescription reads that table when a bare code needs a message.
 */
package com.obtatec.game.offlinesdk;

import java.util.HashMap;
import java.util.Map;

public class ErrorCode {
    // 支付狀態碼
    public static final String PAY_ERROR_CODE_AMIGO_SYSTEM_EXCEPTION = "4000";
    public static final String PAY_ERROR_CODE_DATA_FORMAT_INCORRECT = "4001";
    public static final String PAY_ERROR_CODE_NO_SPACE_TO_UPGRADE = "4002";
    public static final String PAY_ERROR_CODE_PAY_FAIL = "4006";
    public static final String PAY_ERROR_CODE_AMIGO_SYSTEM_UPGRADE = "6000";
    public static final String PAY_ERROR_CODE_PAY_CANCEL = "6001";
    public static final String PAY_ERROR_CODE_NET_EXCEPTION = "6002";
    public static final String PAY_ERROR_CODE_AMIGO_NOT_INSTALL = "7000";
    /**
     * This code is not in the description table, so getErrorDescription("9000") returns "".
     * GamePayer treats this code as success and never shows a description for it.
     */
    public static final String PAY_CODE_SUCCESS = "9000";

    // 支付錯誤描述
    public static final String PAY_ERROR_INFO_AMIGO_SYSTEM_EXCEPTION = "Amigo支付系统异常";
    public static final String PAY_ERROR_INFO_DATA_FORMAT_INCORRECT = "数据格式不正确";
    public static final String PAY_ERROR_INFO_NO_SPACE_TO_UPGRADE = "空间不足，升级失败";
    public static final String PAY_ERROR_INFO_PAY_FAIL = "订单支付失败";
    public static final String PAY_ERROR_INFO_AMIGO_SYSTEM_UPGRADE = "支付服务正在进行升级操作或异常";
    public static final String PAY_ERROR_INFO_PAY_CANCEL = "支付被取消";
    public static final String PAY_ERROR_INFO_NET_EXCEPTION = "网络连接异常";
    public static final String PAY_ERROR_INFO_AMIGO_NOT_INSTALL = "未安装支付插件";

    /**
     * Written only by the static initializer below and only read afterwards.
     */
    private static Map<String, String> sPayErrorCodeMap;
    static {
        sPayErrorCodeMap = new HashMap<String, String>();
        sPayErrorCodeMap.put(PAY_ERROR_CODE_AMIGO_SYSTEM_EXCEPTION, PAY_ERROR_INFO_AMIGO_SYSTEM_EXCEPTION);
        sPayErrorCodeMap.put(PAY_ERROR_CODE_DATA_FORMAT_INCORRECT, PAY_ERROR_INFO_DATA_FORMAT_INCORRECT);
        sPayErrorCodeMap.put(PAY_ERROR_CODE_NO_SPACE_TO_UPGRADE, PAY_ERROR_INFO_NO_SPACE_TO_UPGRADE);
        sPayErrorCodeMap.put(PAY_ERROR_CODE_PAY_FAIL, PAY_ERROR_INFO_PAY_FAIL);
        sPayErrorCodeMap.put(PAY_ERROR_CODE_AMIGO_SYSTEM_UPGRADE, PAY_ERROR_INFO_AMIGO_SYSTEM_UPGRADE);
        sPayErrorCodeMap.put(PAY_ERROR_CODE_PAY_CANCEL, PAY_ERROR_INFO_PAY_CANCEL);
        sPayErrorCodeMap.put(PAY_ERROR_CODE_NET_EXCEPTION, PAY_ERROR_INFO_NET_EXCEPTION);
        sPayErrorCodeMap.put(PAY_ERROR_CODE_AMIGO_NOT_INSTALL, PAY_ERROR_INFO_AMIGO_NOT_INSTALL);
    }

    /**
     * Unknown codes, the success code and null all come back as "" rather than null. For example,
     * "6001" gives the cancel text and "1234" gives "".
     */
    public static String getErrorDescription(String errorCode) {
        String des = sPayErrorCodeMap.get(errorCode);
        return des == null ? "" : des;
    }
}
