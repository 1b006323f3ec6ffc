package com.obtatec.gsp.util;

/**
 * http请求的返回
 */
public class GnHttpRespons {
    /**
     * 返回的内容
     */
    public String content;
}
