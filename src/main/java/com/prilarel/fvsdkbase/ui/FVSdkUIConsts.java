/*
 * Holds the keys and codes passed between a launcher and FVPopupWebviewActivity. The strings name
 * the intent extras that onCreate reads. The int groups are separate code spaces, so equal numbers
 * in different groups do not clash. The popup reads the fragment code, where FV_PAY adds order
 * parameters, and the size, where only FV_POPUP_SIZE_SMALL changes the layout.
 */
package com.prilarel.fvsdkbase.ui;

public class FVSdkUIConsts {

    public static final String FV_FRAGMENT_CODE = "fragmentCode";
    public static final String FV_POPUP_SIZE = "popupSize";
    public static final String FV_POPUP_URL_PATH = "urlPath";
    public static final String FV_POPUP_IS_FULLSCREEN = "isFullScreen";
    public static final String FV_CANCELABLE = "cancelable";
    public static final String FV_ORDER_ID = "orderId";
    public static final int FV_SELECT_LOGIN = 1;
    public static final int FV_QUICK_LOGIN = 2;
    public static final int FV_PAY = 6;
    public static final int FV_SHARE_CHANNEL_WECHAT = 1;
    public static final int FV_SHARE_CHANNEL_WECHATMOMENTS = 2;
    public static final int FV_SHARE_CHANNEL_SINAWEIBO = 3;
    public static final int FV_SHARE_CHANNEL_QQ = 4;
    public static final int FV_SHARE_CHANNEL_QZONE = 5;
    public static final int FV_SHARE_TYPE_URL = 1;
    public static final int FV_SHARE_TYPE_IMAGE = 2;
    public static final int FV_POPUP_SIZE_SMALL = 1;
    public static final int FV_POPUP_SIZE_MEDIUM = 2;
    public static final int FV_POPUP_SIZE_FULLSCREEN = 3;
    public static final int FV_MALL = 7;
    public static final int FV_FORUM = 8;
    public static final int FV_ACTIVITY = 9;
    public static final int FV_FAQ = 10;
    public static final int FV_ACCOUNT = 11;
}
