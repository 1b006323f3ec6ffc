/*
 * Holds the packages to install, read back with getNeedToInstallList. The list reference is stored
 * as passed, not copied, so later changes the caller makes to it show through here.
 */
package com.obtatec.gsp.service.account.sdk.listener;

import com.obtatec.gsp.data.GnInstanllPackageInfo;

import java.util.List;

/**
 * 安装的回调，onComplete和onError在UI线程调用
 */
public abstract class IGnInstallListener implements GioneeAccountBaseListener {
    private final List<GnInstanllPackageInfo> mNeedToInstallList;

    public IGnInstallListener(List<GnInstanllPackageInfo> needToInstallList) {
        mNeedToInstallList = needToInstallList;
    }

    public List<GnInstanllPackageInfo> getNeedToInstallList() {
        return mNeedToInstallList;
    }

    /**
     * 列表里的应用都已安装
     */
    public abstract void onComplete();
}
