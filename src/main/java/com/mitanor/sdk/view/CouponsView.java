/*
 * Shows the user's coupons in a list. bindView sets the title and starts loadData, which requests
 * coupons for the bundle's MONEY value and fills the list through initView when the response
 * arrives.
 */
package com.mitanor.sdk.view;

import android.widget.ListView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.account.SdkDialog;
import com.mitanor.sdk.adapter.CouponsAdapter;
import com.mitanor.sdk.data.model.Data;
import com.mitanor.sdk.data.model.Item;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.MResource;

import java.util.List;

public class CouponsView extends SdkView {
	private int hd_list;
	public CouponsAdapter adapter;

	public CouponsView(SdkDialog dialog) {
		super(dialog);

		setContentView(MResource.getLayoutId(_context, "bf_layout_listview"));
	}
	private void loadData() {
		// A missing MONEY key reads as 0 from the Bundle.
		int type = getBundle().getInt("MONEY");
		showLoading();
		SdkContext.getInstance().addSubscription(
				UserApi.getInstance().getUserCoupons(type),
				new BaseSubacriber<Data>() {
					@Override
					public void onError(Throwable e) {
						// On error only the loading indicator is removed, and the list is left
						// unfilled.
						super.onError(e);
						hideLoading();
					}

					@Override
					public void onNext(Data t) {
						super.onNext(t);
						hideLoading();
						initView(t.list);
					}
				});
	}
	@Override
	public void bindView() {
		hd_list = MResource.getId(_context, "hd_list");
		setTitle("卡包列表");

		loadData();
	}


	protected void initView(List<Item> list) {
		ListView listView = (ListView) getView(hd_list);
		adapter = new CouponsAdapter(list);
		listView.setAdapter(adapter);
		adapter.update(list);

	}
}
