package com.obtatec.gsp.data;

/**
 * 升级检查的参数类型
 */
public class GnCheckUpdate {
}
