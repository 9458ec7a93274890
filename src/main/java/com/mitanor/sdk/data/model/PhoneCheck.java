/*
 * The result of a phone check: the user id and the game that user last logged into.
 */
package com.mitanor.sdk.data.model;

import com.google.gson.annotations.SerializedName;

public class PhoneCheck {

	public String userId;
	// 上次登录的游戏
	@SerializedName("last_login_game")
	public String lastLoginGame;

}
