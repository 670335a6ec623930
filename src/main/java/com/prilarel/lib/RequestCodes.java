/*
 * Fixed int request codes grouped by feature: Facebook authorization and friend queries, one
 * authorization activity, and three webviews, each a hexadecimal constant.
 */
package com.prilarel.lib;

/**
 * class for define all the request codes.
 *
 */
public class RequestCodes {

	//FaceBook
	public static final int FB_AUTH_EMAIL_LOGIN = 0x400D5;
	public static final int FB_AUTH_PUBLISH_ACTION_ACHIEVEMENT = 0x400D6;
	public static final int FB_AUTH_PUBLISH_ACTION_FEED = 0x400D6;
	public static final int FB_AUTH_FRIENDS_GET_MY_FRIENDS = 0x400D4;
	public static final int FB_AUTH_FRIENDS_GET_INVITABLE_FRIENDS = 0x400D7;

	public static final int ZHANGYUE_AUTH_ACTIVITY = 0x41EB0;
	
	//Webviews
	public static final int FV_COCLUA_WEBVIEW = 0x4013C;
	public static final int FV_SWITCHACCOUNT_WEBVIEW = 0x4013A;
	public static final int FV_PURCHASE_WEBVIEW = 0x4013B;
}
