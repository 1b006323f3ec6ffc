/*
 * Kinds of integrating app, each carrying a fixed integer value alongside its name.
 */
package com.obtatec.gsp;

/**
 * 接入方类型。toString()的结果作为Intent参数"GnEType"传给插件。
 */
public enum GnEType {
    /** 游戏 */
    GAME(1),
    /** 非游戏应用 */
    APP(2);

    private final int mValue;

    GnEType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
