/*
 * Builds its view tree in code and installs it with Utils.setDialogContentView, using the dialog
 * background and width. A vertical root holds a title hidden until setTitleText, the message, a
 * thin border, and a bar with the two buttons at equal widths. The setters only change the text,
 * visibility or listeners of these views, so they can be called in any order before show, as
 * PluginManager's createDialog does.
 */
package com.obtatec.game.offlinesdk.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtatec.game.offlinesdk.utils.R;
import com.obtatec.game.offlinesdk.utils.Utils;

/**
 * A message with an optional title over a bar of two buttons, negative left and positive right.
 * Built bare it is the exit-pay confirmation: "是否退出支付?" with positive "继续支付" and negative
 * "退出支付". The text setters make PluginManager's prompts of it. The listeners dismiss the dialog
 * themselves.
 */
public class MessageDialog extends Dialog {
    private TextView mTitleView;
    private TextView mMessageView;
    private Button mPositiveButton;
    private Button mNegativeButton;

    public MessageDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumHeight(R.dimen.dialog_height);

        mTitleView = new TextView(activity);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        mTitleView.setPadding(R.dimen.dialog_title_text_margin_left, 0, 0, 0);
        // Sizes use COMPLEX_UNIT_PX, so the R.dimen values are applied as raw pixels.
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, R.dimen.dialog_title_text_size);
        mTitleView.setTextColor(R.color.dialog_title_text_color);
        mTitleView.setBackgroundColor(R.color.dialog_title_view_bg_color);
        // GONE rather than INVISIBLE, so a hidden title takes no height at all.
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                R.dimen.dialog_title_view_height));

        mMessageView = new TextView(activity);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setMinHeight(R.dimen.dialog_content_height);
        mMessageView.setPadding(R.dimen.dialog_content_padding_left, R.dimen.dialog_content_padding_top,
                R.dimen.dialog_content_padding_right, R.dimen.dialog_content_padding_bottom);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, R.dimen.dialog_message_text_size);
        mMessageView.setTextColor(R.color.dialog_content_text_color);
        mMessageView.setText(R.string.cancel_pay_tip);
        // Takes what the minimum height of the dialog leaves over.
        root.addView(mMessageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // A line of dialog_button_border_size height between the message and the buttons.
        View border = new View(activity);
        border.setBackgroundColor(R.color.button_border_color);
        root.addView(border, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                R.dimen.dialog_button_border_size));

        LinearLayout buttonBar = new LinearLayout(activity);
        // Created and added before the positive button, which places it on the left.
        mNegativeButton = createButton(activity, R.string.exit_pay, R.color.dialog_button_text_default_color,
                R.color.dialog_button_bg_normal_color);
        mPositiveButton = createButton(activity, R.string.continue_pay, R.color.dialog_button_text_highlight_color,
                R.color.dialog_button_bg_highlight_color);
        // Zero width with weight 1 on each splits the bar in half; when the negative button is
        // GONE, the positive one takes the whole bar.
        buttonBar.addView(mNegativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        buttonBar.addView(mPositiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                R.dimen.dialog_button_bar_height));

        // PayDialog calls this with the same background and width, so the two dialogs get matching
        // frames.
        Utils.setDialogContentView(this, root, R.drawable.dialog_bg, R.dimen.dialog_width);
    }

    /**
     * Each button gets its own GradientDrawable, so the two colours never share one drawable.
     */
    private static Button createButton(Context context, String text, int textColor, int backgroundColor) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, R.dimen.dialog_button_text_size);
        button.setTextColor(textColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(R.dimen.dialog_button_radius);
        button.setBackgroundDrawable(background);
        return button;
    }

    /**
     * Shows a title bar above the message.
     */
    public void setTitleText(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a CharSequence, so styled text can be shown; while a download runs, PluginManager
     * replaces the message with each new percentage.
     */
    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
    }

    public void setPositiveButtonText(String text) {
        mPositiveButton.setText(text);
    }

    /**
     * null hides the negative button, for a prompt with one button.
     */
    public void setNegativeButtonText(String text) {
        mNegativeButton.setText(text);
        // A later non-null text shows the button again.
        mNegativeButton.setVisibility(null == text ? View.GONE : View.VISIBLE);
    }

    /**
     * A button with no listener does nothing when clicked and leaves the dialog open, since the
     * dialog adds no default handling.
     */
    public void setPositiveButtonListener(View.OnClickListener listener) {
        mPositiveButton.setOnClickListener(listener);
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        mNegativeButton.setOnClickListener(listener);
    }
}
