/*
 * Fixed ids for views built in code, so those screens can look up their buttons and progress view.
 */
package com.obtatec.gsp.ui.values;

/**
 * 代码生成的界面所用的id
 */
public final class GnPublic {

    public static final class id {
        /** 下载、重新下载或安装按钮 */
        public static final int re_download_button = 1;
        public static final int cancel_button = 2;
        /** 下载进度 */
        public static final int default_id = 3;
    }
}
