/*
 * Account details that the password recovery step uses: user info, bound phone and two flags.
 */
package com.mitanor.sdk.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FindPwdUser implements Serializable {

	private static final long serialVersionUID = 1L;
	public String info; // 用户信息
	public String phone; // 绑定手机
	/**
	 * Has no annotation, so it binds to the key is_account by field name.
	 */
	public boolean is_account;
	@SerializedName("is_bind_phone")
	public boolean isBindPhone;
}
