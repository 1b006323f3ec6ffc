/*
 * Builds the pay method chooser in code and installs it through Utils.setDialogContentView, like
 * MessageDialog. A title bar holds the logo, a title text weighted to fill the space, and a close
 * icon at the right edge. Below it is a row of pay tiles, each a TextView with its icon drawn
 * above the label. addPayView builds all three tiles alike. Callers attach one listener per tile
 * and one for the close icon, and setMessagePay is the only call that changes what the dialog
 * shows.
 */
package com.obtatec.game.offlinesdk.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtatec.game.offlinesdk.utils.R;
import com.obtatec.game.offlinesdk.utils.Utils;

/**
 * The pay method dialog of specific pay mode: a title bar with logo, "请选择支付方式" and a close
 * icon (view id R.id.dialog_close_button), and a tile (icon over its label) for Alipay, WeChat
 * and, once setMessagePay is called, message pay. The listeners dismiss the dialog themselves.
 */
public class PayDialog extends Dialog {
    private ImageView mCloseIcon;
    private TextView mAlipayView;
    private TextView mWechatPayView;
    private TextView mMessagePayView;

    public PayDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(R.color.dialog_title_view_bg_color);
        ImageView logo = new ImageView(activity);
        logo.setId(R.id.dialog_title_icon);
        // adjustViewBounds keeps the logo's aspect ratio inside its fixed width and wrapped
        // height.
        logo.setAdjustViewBounds(true);
        logo.setImageDrawable(Utils.getDrawable(R.drawable.logo));
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(R.dimen.dialog_title_icon_width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.leftMargin = R.dimen.dialog_title_icon_margin_left;
        titleBar.addView(logo, logoParams);
        TextView title = new TextView(activity);
        title.setText(R.string.chosen_pay_method);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, R.dimen.dialog_title_text_size);
        title.setTextColor(R.color.dialog_title_text_color);
        // Zero width with weight 1 lets the title take the bar's spare width, which pushes the
        // close icon to the right edge.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        titleParams.leftMargin = R.dimen.dialog_title_text_margin_left;
        titleBar.addView(title, titleParams);
        mCloseIcon = new ImageView(activity);
        mCloseIcon.setId(R.id.dialog_close_button);
        mCloseIcon.setImageDrawable(Utils.getDrawable(R.drawable.close_icon));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(R.dimen.dialog_title_cross_icon_size,
                R.dimen.dialog_title_cross_icon_size);
        closeParams.rightMargin = R.dimen.dialog_title_cross_icon_margin_right;
        titleBar.addView(mCloseIcon, closeParams);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                R.dimen.dialog_title_view_height));

        // Horizontal by default, so the tiles lie side by side.
        LinearLayout content = new LinearLayout(activity);
        content.setPadding(R.dimen.dialog_content_padding_left, R.dimen.dialog_content_padding_top,
                R.dimen.dialog_content_padding_right, R.dimen.dialog_content_padding_bottom);
        // The tiles are added left to right in this order, and the fields keep them for the
        // setters.
        mAlipayView = addPayView(content, R.drawable.ali_pay_icon, R.string.ali_pay);
        mWechatPayView = addPayView(content, R.drawable.wechat_pay_icon, R.string.wechat_pay);
        mMessagePayView = addPayView(content, R.drawable.message_pay_icon, R.string.message_pay);
        // Offered only when the order has a MessagePayCallback.
        mMessagePayView.setVisibility(View.GONE);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                R.dimen.dialog_content_height));

        Utils.setDialogContentView(this, root, R.drawable.dialog_bg, R.dimen.dialog_width);
    }

    /**
     * Every tile gets zero width and weight 1, so the visible tiles share the row equally: two
     * halves while message pay is hidden, and thirds once setMessagePay shows it.
     */
    private static TextView addPayView(LinearLayout parent, String iconName, String text) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, R.dimen.dialog_message_text_size);
        view.setTextColor(R.color.dialog_content_text_color);
        // The icon goes in the top compound drawable slot at its intrinsic size, with
        // dialog_pay_text_margin_top between it and the label.
        view.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(iconName), null, null);
        view.setCompoundDrawablePadding(R.dimen.dialog_pay_text_margin_top);
        parent.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    /**
     * A tile with no listener does nothing when tapped, and the dialog stays open.
     */
    public void setAlipay(View.OnClickListener listener) {
        mAlipayView.setOnClickListener(listener);
    }

    public void setWechatPay(View.OnClickListener listener) {
        mWechatPayView.setOnClickListener(listener);
    }

    /**
     * Also shows the message pay tile.
     */
    public void setMessagePay(View.OnClickListener listener) {
        mMessagePayView.setOnClickListener(listener);
        // No call hides the tile again, so once shown it stays for the life of this dialog.
        mMessagePayView.setVisibility(View.VISIBLE);
    }

    /**
     * The close icon has no default action either; its listener has to dismiss the dialog.
     */
    public void setCloseIconButtonListener(View.OnClickListener listener) {
        mCloseIcon.setOnClickListener(listener);
    }
}
