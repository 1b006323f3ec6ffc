package com.obtatec.game.offlinesdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.obtatec.game.offlinesdk.common.GamePlatformImpl;

public final class R {

    public static final class id {
        public static final int start_page = 1;
        public static final int dialog_title_icon = 2;
        public static final int dialog_close_button = 3;
    }

    public static final class drawable {
        public static final String start_page = "start_page.png";
        public static final String logo = "logo.png";
        public static final String sdk_start_page_landscape = "start_page_landscape.png";
        public static final String sdk_start_page_portrait = "start_page_portrait.png";
        public static final String notice_cross_normal = "notice_cross_normal.png";
        public static final String notice_cross_pressed = "notice_cross_pressed.png";
        public static final String dialog_bg = "dialog_bg.9.png";
        public static final String progress_bg = "progress_bg.9.png";
        public static final String ali_pay_icon = "ali_pay_icon.png";
        public static final String wechat_pay_icon = "wechat_pay_icon.png";
        public static final String message_pay_icon = "message_pay_icon.png";
        public static final String close_icon = "close_icon.png";
        public static final String float_normal = "game_float_normal.png";
        public static final String float_pressed = "game_float_pressed.png";
        public static final String float_hint = "game_float_hint.png";
        public static final String float_hide_left = "game_float_hide_left.png";
        public static final String float_hide_left_hint = "game_float_hide_left_hint.png";
        public static final String float_hide_right = "game_float_hide_right.png";
        public static final String float_hide_right_hint = "game_float_hide_right_hint.png";
    }

    public static final class dimen {
        public static final int dialog_width = parsePxByDp(286);
        public static final int dialog_height = parsePxByDp(186);
        public static final int dialog_button_border_size = parsePxByDp(1);
        public static final int dialog_button_bar_height = parsePxByDp(44);
        public static final int dialog_button_text_size = parsePxByDp(17);
        public static final int dialog_message_text_size = parsePxByDp(15);

        public static final int dialog_content_height = parsePxByDp(125);
        public static final int dialog_content_padding_left = parsePxByDp(13);
        public static final int dialog_content_padding_right = parsePxByDp(13);
        public static final int dialog_content_padding_top = parsePxByDp(15);
        public static final int dialog_content_padding_bottom = parsePxByDp(15);

        public static final int dialog_title_view_height = parsePxByDp(70);
        public static final int dialog_title_icon_width = parsePxByDp(47);
        public static final int dialog_title_text_size = parsePxByDp(17);
        public static final int dialog_title_icon_margin_left = parsePxByDp(13);
        public static final int dialog_title_text_margin_left = parsePxByDp(13);
        public static final int dialog_title_cross_icon_size = parsePxByDp(22);
        public static final int dialog_title_cross_icon_margin_right = parsePxByDp(10);

        public static final int dialog_button_margin_left = parsePxByDp(20);
        public static final int dialog_button_margin_right = parsePxByDp(20);
        public static final int dialog_button_margin_bottom = parsePxByDp(10);
        public static final int dialog_button_radius = parsePxByDp(10);
        public static final int dialog_pay_text_margin_top = parsePxByDp(4);

        public static final int float_margin = parsePxByDp(0);
        public static final int float_size = parsePxByDp(62);
        public static final int float_edge_width = parsePxByDp(27);
        public static final int float_edge_height = parsePxByDp(77);
    }

    public static final class color {
        public static final int notice_goldcoin_num_color = Color.rgb(255, 144, 0);
        public static final int dialog_title_view_bg_color = Color.rgb(255, 255, 255);
        public static final int dialog_title_text_color = Color.rgb(255, 153, 44);
        public static final int dialog_content_text_color = Color.rgb(0, 0, 0);
        public static final int dialog_content_text_green = Color.rgb(59, 170, 36);
        public static final int dialog_content_text_orange = Color.rgb(255, 144, 0);
        public static final int dialog_content_bg = Color.rgb(255, 255, 255);
        public static final int dialog_layout_bg = Color.rgb(255, 255, 255);
        public static final int dialog_button_text_default_color = Color.rgb(128, 128, 128);
        public static final int dialog_button_text_highlight_color = Color.rgb(255, 255, 255);
        public static final int dialog_button_bg_normal_color = Color.rgb(233, 233, 233);
        public static final int dialog_button_bg_highlight_color = Color.rgb(255, 153, 44);
        public static final int button_border_color = Color.rgb(224, 224, 224);
        public static final int dialog_button_bg_green_color = Color.rgb(64, 174, 73);
        public static final int black = Color.rgb(0, 0, 0);
        public static final int red = Color.rgb(255, 0, 0);
        public static final int green = Color.rgb(0, 255, 0);
        public static final int white = Color.rgb(255, 255, 255);
        public static final int gray = Color.rgb(160, 160, 160);
    }

    public static final class string {
        public static final String install_tip = "安装提示";
        public static final String install_content_tip = "您尚未安装安全支付插件，存在安全风险。";
        public static final String install_now = "立即安装";
        public static final String upgrade_tip = "升级提示";
        public static final String upgrade_now = "立即升级";
        public static final String upgrade_not_now = "暂不升级";
        public static final String upgrade_background = "后台下载";
        public static final String popup_my_center = "个人中心";
        public static final String downloading = "下载中（%d％）";
        public static final String begin_to_download = "正在准备下载...";
        public static final String creating_order = "正在创建订单...";
        public static final String create_order_fail = "创建订单失败";
        public static final String gsp_current_version_name = "当前版本：%s\n";
        public static final String gsp_newest_version_name = "最新版本：%s（大小%.2fMB）\n";
        public static final String gsp_release_info = "改进信息：\n%s";
        public static final String waitting_for_plugin_init = "正在初始化AmigoPlay安全插件...";
        public static final String chosen_pay_method = "请选择支付方式";
        public static final String ali_pay = "支付宝支付";
        public static final String wechat_pay = "微信支付";
        public static final String message_pay = "短信支付";
        public static final String cancel_pay_tip = "是否退出支付?";
        public static final String exit_pay = "退出支付";
        public static final String continue_pay = "继续支付";
    }

    private static int parsePxByDp(int dpValue) {
        Context context = GamePlatformImpl.getAppContext();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }
}
