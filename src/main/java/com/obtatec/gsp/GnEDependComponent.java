/*
 * Names the components that others depend on, each tied to its integer component id.
 */
package com.obtatec.gsp;

/**
 * 依赖的组件。getValue()等于gn_component_config.json里该组件的id。
 */
public enum GnEDependComponent {
    /** 账号组件 */
    ACCOUNT(1);

    private final int mValue;

    GnEDependComponent(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
