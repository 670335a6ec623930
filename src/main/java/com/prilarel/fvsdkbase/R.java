package com.prilarel.fvsdkbase;

public final class R {
  public static final class string {
    public static final int status_bar_notification_info_overflow = 2131165221;
    public static final int fv_choose_photo_title = 2131165200;
    public static final int fv_anonymousLogin = 2131165197;
    public static final int fv_bind_anonymous = 2131165198;
    public static final int fv_bind_anonymous_message = 2131165199;
    public static final int fv_exit_dialog_message = 2131165201;
    public static final int fv_exit_dialog_no = 2131165202;
    public static final int fv_exit_dialog_title = 2131165203;
    public static final int fv_exit_dialog_yes = 2131165204;
    public static final int fv_hint = 2131165205;
    public static final int fv_init_sdk_failed = 2131165206;
    public static final int fv_login_anonymous_nick_name = 2131165207;
    public static final int fv_login_failed = 2131165208;
    public static final int fv_network_failed = 2131165209;
    public static final int fv_network_not_connected = 2131165210;
    public static final int fv_processing_wait = 2131165211;
    public static final int fv_user_cancelled = 2131165212;
    public static final int fv_welcome_back = 2131165213;
  }

  public static final class xml {
    public static final int filepaths = 2131099648;
    public static final int fv_config = 2131099649;
  }

  public static final class integer {
    public static final int cancel_button_image_alpha = 2131427331;
    public static final int status_bar_notification_info_maxnum = 2131427332;
  }

  public static final class dimen {
    public static final int fv_activity_horizontal_margin = 2131230788;
    public static final int fv_activity_vertical_margin = 2131230789;
    public static final int fv_corner_radius = 2131230790;
    public static final int fv_layer_padding = 2131230791;
    public static final int notification_large_icon_height = 2131230792;
    public static final int notification_large_icon_width = 2131230793;
    public static final int notification_subtext_size = 2131230794;
  }

  public static final class layout {
    public static final int fva_popup = 2130968602;
    public static final int fva_popup_webview = 2130968603;
    public static final int fva_update_dialog = 2130968604;
    public static final int notification_media_action = 2130968605;
    public static final int notification_media_cancel_action = 2130968606;
    public static final int notification_template_big_media = 2130968607;
    public static final int notification_template_big_media_narrow = 2130968608;
    public static final int notification_template_media = 2130968610;
    public static final int notification_template_part_chronometer = 2130968611;
    public static final int notification_template_part_time = 2130968612;
  }

  public static final class drawable {
    public static final int notification_template_icon_bg = 2130837578;
    public static final int back = 2130837564;
    public static final int close = 2130837566;
    public static final int fv_btn_exit = 2130837567;
    public static final int fv_btn_update = 2130837568;
    public static final int fv_icn07 = 2130837569;
    public static final int fv_icn08 = 2130837570;
    public static final int fv_icn09 = 2130837571;
    public static final int fv_popup_dialog_bg = 2130837572;
    public static final int fv_popup_rect_white = 2130837573;
    public static final int fv_progress = 2130837574;
    public static final int refresh = 2130837576;
    public static final int titlebar = 2130837577;
  }

  public static final class style {
    public static final int FVFullScreenDialog = 2131296420;
    public static final int fv_animation_zoom = 2131296553;
    public static final int FVUpdateDialog = 2131296421;
    public static final int FVCustomDialog = 2131296419;
  }

  public static final class anim {
    public static final int fv_slide_out_right = 2131034129;
    public static final int fv_slide_bottom_out = 2131034125;
    public static final int fv_slide_bottom_in = 2131034124;
    public static final int fv_push_in = 2131034122;
    public static final int fv_zoom_in = 2131034130;
    public static final int fv_slide_in_left = 2131034126;
    public static final int fv_slide_out_left = 2131034128;
    public static final int fv_push_out = 2131034123;
    public static final int fv_slide_in_right = 2131034127;
    public static final int fv_zoom_out = 2131034131;
  }

  public static final class id {
    public static final int txtTitle = 2131558485;
    public static final int toastPopupIcon = 2131558479;
    public static final int btnClose = 2131558484;
    public static final int end_padder = 2131558503;
    public static final int webview_parent = 2131558481;
    public static final int normal = 2131558410;
    public static final int title = 2131558444;
    public static final int chronometer = 2131558498;
    public static final int line3 = 2131558500;
    public static final int loading = 2131558486;
    public static final int time = 2131558497;
    public static final int dialogTitle = 2131558488;
    public static final int action_divider = 2131558495;
    public static final int line1 = 2131558496;
    public static final int btnBack = 2131558483;
    public static final int btnUpdate = 2131558490;
    public static final int info = 2131558502;
    public static final int cancel_action = 2131558492;
    public static final int toastPopupMessage = 2131558480;
    public static final int action0 = 2131558491;
    public static final int text2 = 2131558499;
    public static final int btnExit = 2131558489;
    public static final int text = 2131558501;
    public static final int media_actions = 2131558494;
    public static final int status_bar_latest_event_content = 2131558493;
    public static final int titleBar = 2131558482;
    public static final int webview = 2131558487;
    public static final int icon = 2131558443;
  }

  public static final class color {
    public static final int fv_green_pressed = 2131492897;
    public static final int fv_normal_text_color = 2131492902;
    public static final int fv_purple_progress = 2131492903;
    public static final int fv_green_normal = 2131492896;
    public static final int fv_red_error = 2131492904;
    public static final int secondary_text_default_material_dark = 2131492927;
    public static final int primary_text_default_material_dark = 2131492921;
    public static final int fv_bootstrap_info = 2131492890;
    public static final int fv_blue_normal = 2131492886;
    public static final int fv_prilarel_gray = 2131492894;
    public static final int fv_bootstrap_primary = 2131492891;
    public static final int fv_holo_blue_bright = 2131492898;
    public static final int fv_blue_pressed = 2131492887;
    public static final int fv_holo_green_light = 2131492899;
    public static final int fv_bootstrap_gray = 2131492889;
    public static final int fv_green_complete = 2131492895;
    public static final int fv_holo_red_light = 2131492901;
    public static final int fv_bootstrap_danger = 2131492888;
    public static final int fv_holo_orange_light = 2131492900;
    public static final int fv_currency_color = 2131492893;
    public static final int ripple_material_light = 2131492926;
    public static final int secondary_text_default_material_light = 2131492928;
    public static final int fv_bootstrap_success = 2131492892;
  }

  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 2131361794;
  }

  public static final class styleable {
    public static final int FVEditTextWithCustomError_ErrorDefaultBackground = 2;
    public static final int FVEditTextWithCustomError_ErrorDefaultBackgroundAbove = 1;
    public static final int[] FVEditTextWithCustomError = { 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018 };
    public static final int FVEditTextWithCustomError_SuccessDefaultBackground = 5;
    public static final int FVEditTextWithCustomError_SuccessDefaultIcon = 4;
    public static final int FVEditTextWithCustomError_ErrorTextColor = 3;
    public static final int FVEditTextWithCustomError_ErrorDefaultIcon = 0;
  }

  public static final class attr {
    public static final int ErrorDefaultBackground = 2130772015;
    public static final int ErrorDefaultBackgroundAbove = 2130772014;
    public static final int ErrorDefaultIcon = 2130772013;
    public static final int ErrorTextColor = 2130772016;
    public static final int SuccessDefaultBackground = 2130772018;
    public static final int SuccessDefaultIcon = 2130772017;
  }

}
