package com.obtatec.gsp.service.account.sdk;

/**
 * 打开插件界面的请求类型
 */
public enum RequestTpye {
    /** 登录 */
    Login,
    /** 升级账号 */
    upgrade
}
