/*
 * Reuses the download dialog layout as an install prompt, hiding the progress bar and relabelling
 * the download button to install.
 */
package com.obtatec.gsp.dialog;

import android.app.Activity;
import android.view.View;

/**
 * 提示安装插件的对话框：安装（re_download_button）和取消（cancel_button），没有进度条。
 */
public class GnInstallAimgoDialog extends GnDownloadDialog {
    public static GnInstallAimgoDialog sGnInstallAimgoDialog;

    private GnInstallAimgoDialog(Activity activity) {
        super(activity);
        mProgressBar.setVisibility(View.GONE);
        mMessageView.setText("需要安装Amigo Play安全插件才能继续，是否现在安装？");
        mDownloadButton.setText("安装");
    }

    /**
     * 获取单例，没有时用activity创建
     */
    public static synchronized GnInstallAimgoDialog getInstance(Activity activity) {
        // The activity is used only on the first call; later calls return the dialog bound to that
        // first activity.
        if (sGnInstallAimgoDialog == null) {
            sGnInstallAimgoDialog = new GnInstallAimgoDialog(activity);
        }
        return sGnInstallAimgoDialog;
    }
}
