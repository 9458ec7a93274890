/*
 * Shows a titled screen with a bind button. A click hands a result listener to SdkContext and asks
 * it to start binding, and the view goes back when binding succeeds.
 */
package com.mitanor.sdk.view;

import android.view.View;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.account.SdkDialog;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;

public class BindMitanorView extends SdkView implements View.OnClickListener {

	int hd_btn_2bind;
	private String title = "";
	/**
	 * On success the view closes itself through onBackPressed; a failure leaves it open.
	 */
	private OnMitanorBindLinstener linstener = new OnMitanorBindLinstener() {

		@Override
		public void success() {
			BindMitanorView.this.onBackPressed();
		}

		@Override
		public void failure() {

		}
	};

	public BindMitanorView(SdkDialog dialog,String title) {
		super(dialog);
		this.title = title;
		setContentView(MResource.getLayoutId(_context, "bf_layout_2bind_mitanor"));
	}

	@Override
	public void bindView() {
		hd_btn_2bind = MResource.getId(_context, "hd_btn_2bind");

		setTitle(title);

		setOnClickListener(this, hd_btn_2bind);
	}

	public interface OnMitanorBindLinstener {
		public void success();

		public void failure();
	}

	@Override
	public void onClick(View v) {
		if (UI.isFastClick()) {
			return;
		}
		if (v.getId() == hd_btn_2bind) {
			// 点击了绑定按钮
			SdkContext.getInstance().setOnMitanorBindLinstener(linstener);
			SdkContext.getInstance().callBindMitanor();
		}
	}

	@Override
	public void onDestory() {
		super.onDestory();
		// Removes this view's listener from SdkContext once the view is destroyed.
		SdkContext.getInstance()
				.setOnMitanorBindLinstener(null);
	}

}
