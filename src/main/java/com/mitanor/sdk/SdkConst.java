/*
 * Collects the fixed strings and codes the SDK shares: platform and channel names, version,
 * storage path and file names, the prefs name, Bundle keys, the KEY_ACTION codes that choose which
 * SDK dialog opens, and the charge broadcast action.
 */
package com.mitanor.sdk;

public class SdkConst {
	public static final String PLATFORM = "android";
	public static final String CHANNEL = "mitanor";
	public static final int SDK_VERSION_CODE = 1;
	public static final String SDK_VERSION_NAME = "1.0";
	public static final String SDK_PATH = "/android/data/com.mitanor.sy/";
	public static final String SDK_GAME_FILE = "game_db";
	public static final String SDK_USER_FILE = "user_db";
	public static final String SDK_PREFS = "com.mitanor.sy.prefs";
	public static final String KEY_BUNDLE = "KEY_BUNDLE";
	/**
	 * SDK.doPay puts the serialized PayInfo for the pay dialog under this key.
	 */
	public static final String KEY_PAY_INFO = "KEY_PAY_INFO";
	public static final String KEY_PARAM = "KEY_PARAM";
	public static final String KEY_PAY_ORDER = "KEY_PAY_ORDER";
	public static final String KEY_ACTION = "KEY_ACTION";

	/**
	 * KEY_ACTION values; codes skip 0x03.
	 */
	public static final int ACTION_ACCOUNT = 0x00;
	public static final int ACTION_APP = 0x01;
	public static final int ACTION_PAY = 0x02;
	public static final int ACTION_BBS = 0x04;
	public static final int ACTION_BIND_ACCOUNT = 0x05;
	/**
	 * SDK.exit opens ACTION_EXIT, while login opens ACTION_ACCOUNT and doPay opens ACTION_PAY.
	 */
	public static final int ACTION_EXIT = 0x06;
	public static final int ACTION_HIDE_MENU = 0x07;
	public static final int ACTION_CHILD_LIST = 0x08;

	/**
	 * 订单支付通知
	 */
	public static final String INTENT_ACTION_CHARGE = "com.mitanor.action.charge";
	
}
