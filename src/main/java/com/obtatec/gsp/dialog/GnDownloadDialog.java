/*
 * Builds a download prompt dialog entirely in code and updates it from any thread through the
 * static updateDialog. The views are package-private fields so the install variant can hide or
 * relabel them. The buttons carry fixed ids so the code that shows the dialog can find them and
 * attach click handlers; the dialog itself sets none.
 */
package com.obtatec.gsp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtatec.gsp.ui.values.GnPublic;
import com.obtatec.gsp.util.GnCommonUtil;

/**
 * 下载插件的对话框：标题、提示、进度条（default_id）、取消（cancel_button）和下载（re_download_button）。
 * 不能用返回键关闭，只能通过按钮结束。
 */
public class GnDownloadDialog extends Dialog {
    TextView mTitleView;
    TextView mMessageView;
    ProgressBar mProgressBar;
    Button mDownloadButton;

    public GnDownloadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // 16dp converted to pixels for this screen, reused for the outer padding and for the
        // message's vertical gap.
        int padding = GnCommonUtil.parsePxByDp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(18);
        mTitleView.setText("Amigo Play安全插件");
        root.addView(mTitleView);
        mMessageView = new TextView(context);
        mMessageView.setPadding(0, padding, 0, padding);
        mMessageView.setText("需要下载Amigo Play安全插件才能继续，是否现在下载？");
        root.addView(mMessageView);
        // Horizontal style with a max of 100, so progress is a whole percentage.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setId(GnPublic.id.default_id);
        mProgressBar.setMax(100);
        root.addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        Button cancelButton = new Button(context);
        cancelButton.setId(GnPublic.id.cancel_button);
        cancelButton.setText("取消");
        // Zero width with weight 1 makes the two buttons split the row evenly.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mDownloadButton = new Button(context);
        mDownloadButton.setId(GnPublic.id.re_download_button);
        mDownloadButton.setText("下载");
        buttons.addView(mDownloadButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * 在UI线程更新对话框，可在任意线程调用。
     * 
     * @param name
     *            组件名，为空时不改标题
     * @param current
     *            已下载的量
     * @param total
     *            总量，不大于0时进度为0
     * @param isError
     *            true：出错，下载按钮可用并显示“重新下载”；false：下载中，下载按钮不可用
     */
    public static void updateDialog(Activity activity, final GnDownloadDialog dialog, final String name,
            final long current, final long total, final String message, final boolean isError) {
        // Views may only be touched on the UI thread, so the change is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GnCommonUtil.isNotNull(name)) {
                    dialog.mTitleView.setText(name);
                }
                dialog.mMessageView.setText(message);
                // Computed in long before the cast. For example, current 512 and total 2048 give
                // 51200/2048 = 25, while a total of 0 gives 0 instead of dividing by zero.
                dialog.mProgressBar.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
                // The button is usable only after an error, which lets the user retry.
                dialog.mDownloadButton.setEnabled(isError);
                dialog.mDownloadButton.setText(isError ? "重新下载" : "下载");
            }
        });
    }
}
