/*
 * A bean of five strings describing a rebate record: game, money, qufu, role and role_id.
 */
package com.mitanor.sdk.data.model;

public class RebateInfo {
	private String game;
	/**
	 * Kept as a String, so it needs parsing before any arithmetic.
	 */
	private String money;
	private String qufu;
	private String role;
	private String role_id;
	public String getGame() {
		return game;
	}
	public String getMoney() {
		return money;
	}
	public String getQufu() {
		return qufu;
	}
	public String getRole() {
		return role;
	}
	public String getRole_id() {
		return role_id;
	}
	public void setGame(String game) {
		this.game = game;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public void setQufu(String qufu) {
		this.qufu = qufu;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}
	
	
	
}
