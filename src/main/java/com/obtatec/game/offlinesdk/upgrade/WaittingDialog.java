/*
 * Shows and dismisses one modal spinner-and-message dialog. A single shared instance keeps the
 * current Dialog and the Activity it belongs to. showDialog always dismisses any earlier dialog
 * before building a new one, and dismissDialog clears both fields, so the two fields are either
 * both set or both null. Utils.setDialogContentView supplies the title-less window and its
 * background.
 */
package com.obtatec.game.offlinesdk.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtatec.game.offlinesdk.utils.LogUtils;
import com.obtatec.game.offlinesdk.utils.R;
import com.obtatec.game.offlinesdk.utils.Utils;

/**
 * The non-cancelable "waiting for the plugin" dialog of an initPlugin run; at most one at a time.
 * Both methods run on the looper thread of GamePlatformImpl's Handler.
 */
public class WaittingDialog {
    private static final String TAG = "WaittingDialog";
    /**
     * Created lazily under the class lock by getInstance and never reset.
     */
    private static WaittingDialog sInstance;

    private Dialog mDialog;
    /**
     * Kept only to tell a repeat call for the same activity apart from a call for a different one.
     */
    private Activity mActivity;

    private WaittingDialog() {
    }

    public static synchronized WaittingDialog getInstance() {
        if (null == sInstance) {
            sInstance = new WaittingDialog();
        }
        return sInstance;
    }

    /**
     * Does nothing for a finishing activity, or while the dialog already shows for it. A dialog of
     * another activity is closed first.
     */
    public void showDialog(Activity activity) {
        if (activity.isFinishing() || (null != mDialog && mDialog.isShowing() && mActivity == activity)) {
            return;
        }
        // Closes any earlier dialog, showing or not, so two never stay open at once.
        dismissDialog();

        LinearLayout content = new LinearLayout(activity);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(R.dimen.dialog_content_padding_left, R.dimen.dialog_content_padding_top,
                R.dimen.dialog_content_padding_right, R.dimen.dialog_content_padding_bottom);
        content.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(R.string.waitting_for_plugin_init);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, R.dimen.dialog_message_text_size);
        text.setTextColor(R.color.white);
        text.setPadding(R.dimen.dialog_content_padding_left, 0, 0, 0);
        content.addView(text);

        Dialog dialog = new Dialog(activity);
        Utils.setDialogContentView(dialog, content, R.drawable.progress_bg, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Neither back nor an outside touch closes it; only dismissDialog does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Stored only after show() returns, so if show throws, the state cleared by dismissDialog
        // stays cleared.
        mDialog = dialog;
        mActivity = activity;
    }

    /**
     * Safe to call when nothing shows, and when the activity's window has already gone.
     */
    public void dismissDialog() {
        if (null == mDialog) {
            return;
        }
        try {
            mDialog.dismiss();
        } catch (Exception e) {
            LogUtils.loge(TAG, LogUtils.getFunctionName(), e);
        }
        // Cleared even when dismiss threw, so the next showDialog starts with no dialog recorded.
        mDialog = null;
        mActivity = null;
    }
}
