/*
 * Lazily created singleton whose two public flags are read directly by other code. Both start
 * false, which selects the normal mode.
 */
package com.obtatec.gsp.util;

/**
 * 工作模式。默认是正式模式：两个标志都为false，SDK里没有地方打开测试模式。
 */
public class GnCheckWorkMode {
    private static GnCheckWorkMode sGnCheckWorkMode;

    /**
     * 测试模式：组件配置都标为test，组件从服务器下载而不从assets拷贝
     */
    public boolean mIsTestMode = false;

    /**
     * 测试模式下仍从assets拷贝组件
     */
    public boolean mIsLoadAssetsGSP = false;

    private GnCheckWorkMode() {
    }

    public static synchronized GnCheckWorkMode getInstance() {
        if (sGnCheckWorkMode == null) {
            sGnCheckWorkMode = new GnCheckWorkMode();
        }
        return sGnCheckWorkMode;
    }

    /**
     * 进入测试模式
     */
    public void initTestMode() {
        // Sets only the test flag; mIsLoadAssetsGSP keeps its value.
        mIsTestMode = true;
        GnLogUtil.w("当前为测试模式，组件将从服务器下载");
    }
}
