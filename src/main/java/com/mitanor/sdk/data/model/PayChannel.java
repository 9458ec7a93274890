/*
 * The game's gold settings together with the list of payment channels offered for it.
 */
package com.mitanor.sdk.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayChannel {

	public Game game;
	public List<Channel> pay;

	public class Game {
		@SerializedName("game_name")
		public String gameName;
		@SerializedName("gold_rate")
		public int goldRate;
		@SerializedName("gold")
		public String gold;
	}

	public class Channel {
		public String name;
		/**
		 * Kept as a String, so it needs parsing before any arithmetic.
		 */
		public String rate;
		public String icon;
		public String code;
	}
}
