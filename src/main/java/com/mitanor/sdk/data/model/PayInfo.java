/*
 * Values the payment screen receives from the client for one purchase.
 */
package com.mitanor.sdk.data.model;

import java.io.Serializable;

/**
 * 支付界面需要从客户端接受的内容
 */
public class PayInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * These defaults never survive construction, because the only constructor assigns all five
	 * fields.
	 */
	public int money = -1;
	public String transNo = null;
	public String ext = null;
	public String itemname = null;
	public String serverNum = null;

	public PayInfo(int money, String transNo, String ext, String itemname,
				   String serverNum) {
		// Stored without checks; negative or zero amounts and null strings are kept as given.
		this.money = money;
		this.transNo = transNo;
		this.ext = ext;
		this.itemname = itemname;
		this.serverNum = serverNum;
	}

}
