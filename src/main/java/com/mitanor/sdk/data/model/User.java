/*
 * Gson binds the logged-in account: tokens, profile, the list of sub-accounts (Child) and the Tip
 * status flags. Several Java names differ from their keys, such as user from account and name from
 * real_name. compareTo orders users by lastLoginTime.
 */
package com.mitanor.sdk.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class User implements Serializable, Comparable<User> {

	private static final long serialVersionUID = 1L;

	/**
	 * Bound by annotation, so renaming the Java field is safe but changing the key string is not.
	 */
	@SerializedName("account")
	public String user = null; // account:String
	@SerializedName("phone")
	public String phone = null; // phone:String
	@SerializedName("api_token")
	public String token = null; // api_token:String
	@SerializedName("check_token")
	public String checkToken = null; // check_token:String
	@SerializedName("id_card")
	public String idCard = null; // id_card:String
	@SerializedName("real_name")
	public String name = null; // real_name:String
	/**
	 * Fields with no annotation, such as session, goldenBeanNum and loginAlias, bind by field
	 * name.
	 */
	public String session = null;
	@SerializedName("id")
	public int userId; // 玩家id
	@SerializedName("avatar")
	public String headimgurl; // 用户头像
	public String sex;
	public String nickname; // 用户昵称
	public String city;
	public String country;
	public String province;
	public int goldenBeanNum;

	@SerializedName("alias_uid")
	public String alias;

	/**
	 * Not set by any key in this class.
	 */
	public String selectChildID; // 用户选中的子号id

	public List<Child> child; // 子号对象
	
	public String loginAlias;//登陆别名
	public Tip tip;
	
	/**
	 * A boxed Long that may be null; compareTo needs it set on both users.
	 */
	public Long lastLoginTime;
	
	public class Tip
	{
		@SerializedName("is_real_name")
		public boolean isRealCheck;//是否实名认证
		/**
		 * An int, unlike the boolean is_real_name next to it.
		 */
		public int show_real_name;//是否显示实名认证
		@SerializedName("is_bind_account")
		public boolean isBindAccount;//是否绑定第三方账号
		public int show_bind_account;//是否需要绑定
		@SerializedName("is_bind_mitanor_account")
		public boolean isBindMitanor;//是否绑定byfen账号
		@SerializedName("is_bind_phone")
		public boolean isBindPhone;//是否绑定手机
		public int show_bind_phone;//是否需要绑定手机
		public boolean rebate; // 是否显示折扣
		public boolean repwd;
		public int news; // 会员通知
		public int card; // 我的卡券
		
	}

	public class Child {

		/**
		 * Gson fills this from the child's id key.
		 */
		@SerializedName("id")
		public int childId; // 子号id
		public String game_id; // 游戏id
		public String nickname;//昵称
		public String parent_id;//绑定id
		public int status;//账号状态
		public int pay_count;
		public int total_pay_money;
		public String user_id;

		@SerializedName("api_token")
		public String token = null; // api_token:String
		@SerializedName("check_token")
		public String checkToken = null; // check_token:String
	}

	@Override
	public int compareTo(User o) {
		// Sorts in ascending order: a user with 100 comes before one with 200. A null
		// lastLoginTime on either side throws a NullPointerException.
		return lastLoginTime.compareTo(o.lastLoginTime);
	}

}
