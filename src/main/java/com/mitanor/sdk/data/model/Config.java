/*
 * Gson binds the server configuration into one tree: game details, channel branding, system
 * switches and contact data, service URLs and the mitanor_url value. Every class here is
 * Serializable, so the whole tree can go through Java serialization. Url is shared by Urls and
 * Logout.
 */
package com.mitanor.sdk.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Config implements Serializable {

	public Game game;
	public Channel channel;
	public System system;
	public Urls urls;
	/**
	 * Key is mitanor_url; the Java name differs, so keep the annotation when renaming.
	 */
	@SerializedName("mitanor_url")
	public String mitanorUrl;

	public class Channel implements Serializable {
		public int id;
		@SerializedName("logo_path")
		public String logoPath;
		@SerializedName("splash_path")
		public String splashPath;
		public String name;
	}

	public class Game implements Serializable {
		public String id;
		public String name;
		public String remark;
		public String des;
		@SerializedName("logo_path")
		public String logoPath;
		@SerializedName("gold_rate")
		public int goldRate;
		@SerializedName("gold_name")
		public String goldName;
		@SerializedName("is_coupon")
		public int isCoupon;
	}

	public class Urls implements Serializable {
		@SerializedName("qq_service")
		public Url qqService;
		/**
		 * The key is spelled reg_protoal and must match the server exactly.
		 */
		@SerializedName("reg_protoal")
		public Url regProtoal;
	}

	public class Url implements Serializable {
		public String name;
		public String url;
		public String target;
	}

	/**
	 * Inside Config the bare name System refers to this nested class, so java.lang.System must be
	 * written out in full here.
	 */
	public class System implements Serializable {
		public Menu menu;
		public String text;
		public Logout logout;
		/**
		 * wx_login and qq_login have no annotation, so Gson reads them by field name and renaming
		 * them changes the expected key.
		 */
		public boolean wx_login;
		@SerializedName("kf_tel")
		public String kfTel; // 客服电话
		@SerializedName("is_enable_real_name")
		public int isEnableRealName; // 是否启用实名验证
		public boolean qq_login;
		@SerializedName("kf_qq")
		public String kfQq;
		@SerializedName("kf_qq_group")
		public QqGroup kfQqGroup;
		@SerializedName("online_step")
		public int onlineStep;
	}

	public class Menu implements Serializable {
		public boolean active;
		public boolean rebate;
		public boolean gift;
		public boolean info;
		public boolean more;
		public boolean speed;
		/**
		 * Bound by field name like the flags above.
		 */
		public int speed_type;
	}

	public class Logout implements Serializable {
		public Url url;
		public String image;
	}

	public class QqGroup implements Serializable {
		public String name;
		public String key;
		/**
		 * An int read under the key xiaofei.
		 */
		public int xiaofei;
	}
}
