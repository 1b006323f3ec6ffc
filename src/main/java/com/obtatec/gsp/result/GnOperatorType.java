package com.obtatec.gsp.result;

/**
 * 运营日志的类型
 */
public enum GnOperatorType {
    /** 打开广告出错 */
    OPENADERROR
}
