/*
 * Names locally depended-on components, each paired with a fixed integer id.
 */
package com.obtatec.gsp;

/**
 * 本地依赖的组件。getValue()是该组件在组件配置里的id。
 */
public enum GnELocalDependComponent {
    /** 会员中心 */
    GNSERVICE(2);

    private final int mValue;

    GnELocalDependComponent(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
