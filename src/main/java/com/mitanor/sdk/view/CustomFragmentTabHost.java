/*
 * Builds a six-tab bottom bar by inflating a layout into this LinearLayout and looking up every
 * view id by name through MResource. A click on a tab container is mapped to one of the tab
 * constants. updateUI then marks that tab's image and text as selected, clears the other five of
 * each, and calls the matching TabHostClickListener method. The constructors run initView before
 * initDta, because updateUI reads the views that initView finds. The initial Home selection
 * happens before any listener can be set, so it fires no callback.
 */
package com.mitanor.sdk.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitanor.sdk.utils.MResource;

public class CustomFragmentTabHost extends LinearLayout implements OnClickListener{
	private ImageView mHomeImg;
	private ImageView mOpenServiceImg;
	private ImageView mGiftImg;
	private ImageView mMerchandiseImg;
	private ImageView mGameRecommendImg;
	private ImageView mCustomerServiceImg;
	private TextView mHomeText;
	private TextView mOpenServiceText;
	private TextView mGiftText;
	private TextView mMerchandiseText;
	private TextView mGameRecommendText;
	private TextView mCustomerServiceText;
	private LinearLayout mHome;
	private LinearLayout mOpenService;
	private LinearLayout mGift;
	private LinearLayout mMerchandise;
	private LinearLayout mGameRecommend;
	private LinearLayout mCustomerService;
	private Context mContext;
	/**
	 * Receives one callback for each tab selection. It may be null, in which case a selection only
	 * changes the views.
	 */
	private TabHostClickListener mTabHostClickListener;
	
	/**
	 * Resource ids resolved by name in initView. They are compared with clicked view ids in
	 * onClick, so each name must match an id in the inflated layout.
	 */
	private int bottom_home_img;
	private int bottom_open_service_img;
	private int bottom_gift_img;
	private int bottom_merchandise_img;
	private int bottom_game_recommend_img;
	private int bottom_customer_service_img;
	private int bottom_home_text;
	private int bottom_open_service_text;
	private int bottom_gift_text;
	private int bottom_merchandise_text;
	private int bottom_game_recommend_text;
	private int bottom_customer_service_text;
	/**
	 * Ids of the six clickable tab containers; only these lead from onClick to updateUI.
	 */
	private int bottom_home;
	private int bottom_open_service;
	private int bottom_gift;
	private int bottom_merchandise;
	private int bottom_game_recommend;
	private int bottom_customer_service;
	/**
	 * Tab constants passed to updateUI. The values do not follow declaration order (customer
	 * service is 4, game recommend 5), so compare them by name, not by position.
	 */
	public static final int HOME_VIEW = 0;
	public static final int OPEN_SERVICE_VIEW = 1;
	public static final int GIFT_VIEW = 2;
	public static final int MERCHANDISE_VIEW = 3;
	public static final int CUSTOMER_SERVICE_VIEW = 4;
	public static final int GAME_RECOMMEND_VIEW = 5;
	
	public CustomFragmentTabHost(Context context) {
		super(context);
		// mContext is stored first because inflation and id lookup in initView use it.
		mContext = context;
		initView();
		initDta();
	}

	public CustomFragmentTabHost(Context context,
			@Nullable AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		initDta();
	}
	
	private void initDta() {
		// Selects Home at construction; mTabHostClickListener is still null here, so
		// onHomeViewClick is not called.
		updateUI(HOME_VIEW);
	}
	
	private void initView() {
		// Inflates with this view as root, so the bar's children join this LinearLayout and the
		// findViewById calls below can reach them.
		LayoutInflater.from(mContext).inflate(MResource.getLayoutId(mContext, "bf_layout_main_bottom"), this);
		
		bottom_home_img = MResource.getId(mContext, "bottom_home_img");
		bottom_open_service_img = MResource.getId(mContext, "bottom_open_service_img");
		bottom_gift_img = MResource.getId(mContext, "bottom_gift_img");
		bottom_merchandise_img = MResource.getId(mContext, "bottom_merchandise_img");
		bottom_game_recommend_img = MResource.getId(mContext, "bottom_game_recommend_img");
		bottom_customer_service_img = MResource.getId(mContext, "bottom_customer_service_img");
		
		bottom_home_text = MResource.getId(mContext, "bottom_home_text");
		bottom_open_service_text = MResource.getId(mContext, "bottom_open_service_text");
		bottom_merchandise_text = MResource.getId(mContext, "bottom_merchandise_text");
		bottom_gift_text = MResource.getId(mContext, "bottom_gift_text");
		bottom_game_recommend_text = MResource.getId(mContext, "bottom_game_recommend_text");
		bottom_customer_service_text = MResource.getId(mContext, "bottom_customer_service_text");
		
		bottom_home = MResource.getId(mContext, "bottom_home");
		bottom_open_service = MResource.getId(mContext, "bottom_open_service");
		bottom_gift = MResource.getId(mContext, "bottom_gift");
		bottom_merchandise = MResource.getId(mContext, "bottom_merchandise");
		bottom_game_recommend = MResource.getId(mContext, "bottom_game_recommend");
		bottom_customer_service = MResource.getId(mContext, "bottom_customer_service");
		
		
		// findViewById returns null for an id that is not in the layout, and the
		// setOnClickListener calls below would then throw a NullPointerException.
		mHomeText = (TextView) findViewById(bottom_home_text);
		mOpenServiceText = (TextView) findViewById(bottom_open_service_text);
		mGiftText = (TextView) findViewById(bottom_gift_text);
		mMerchandiseText = (TextView) findViewById(bottom_merchandise_text);
		mGameRecommendText = (TextView) findViewById(bottom_game_recommend_text);
		mCustomerServiceText = (TextView) findViewById(bottom_customer_service_text);
		
		mHomeImg = (ImageView) findViewById(bottom_home_img);
		mOpenServiceImg = (ImageView) findViewById(bottom_open_service_img);
		mGiftImg = (ImageView) findViewById(bottom_gift_img);
		mMerchandiseImg = (ImageView) findViewById(bottom_merchandise_img);
		mGameRecommendImg = (ImageView) findViewById(bottom_game_recommend_img);
		mCustomerServiceImg = (ImageView) findViewById(bottom_customer_service_img);
		
		mHome = (LinearLayout) findViewById(bottom_home);
		mOpenService = (LinearLayout) findViewById(bottom_open_service);
		mGift = (LinearLayout) findViewById(bottom_gift);
		mMerchandise = (LinearLayout) findViewById(bottom_merchandise);
		mGameRecommend = (LinearLayout) findViewById(bottom_game_recommend);
		mCustomerService = (LinearLayout) findViewById(bottom_customer_service);
		
		// All six containers share this view as their click handler, and onClick tells them apart
		// by id.
		mHome.setOnClickListener(this);
		mOpenService.setOnClickListener(this);
		mGift.setOnClickListener(this);
		mMerchandise.setOnClickListener(this);
		mGameRecommend.setOnClickListener(this);
		mCustomerService.setOnClickListener(this);
		
	}
	/**
	 * Each branch sets selected on the chosen tab's image and text and clears the other ten views,
	 * so exactly one pair is selected after each call. A value outside the six constants changes
	 * nothing.
	 */
	private void updateUI(int tab) {
		if (tab == HOME_VIEW) {
			mHomeImg.setSelected(true);
			mOpenServiceImg.setSelected(false);
			mGiftImg.setSelected(false);
			mMerchandiseImg.setSelected(false);
			mGameRecommendImg.setSelected(false);
			mCustomerServiceImg.setSelected(false);
			// The callback runs after the images are updated but before the texts. It fires on
			// every call, including a click on a tab that is already selected.
			if(mTabHostClickListener != null) {
				mTabHostClickListener.onHomeViewClick();
			}
			mHomeText.setSelected(true);
			mOpenServiceText.setSelected(false);
			mGiftText.setSelected(false);
			mGameRecommendText.setSelected(false);
			mMerchandiseText.setSelected(false);
			mCustomerServiceText.setSelected(false);
		} else if (tab == OPEN_SERVICE_VIEW) {
			mHomeImg.setSelected(false);
			mOpenServiceImg.setSelected(true);
			mGiftImg.setSelected(false);
			mGameRecommendImg.setSelected(false);
			mMerchandiseImg.setSelected(false);
			mCustomerServiceImg.setSelected(false);
			if(mTabHostClickListener != null) {
				mTabHostClickListener.onOpenSerViceViewClick();
			}
			mHomeText.setSelected(false);
			mOpenServiceText.setSelected(true);
			mGiftText.setSelected(false);
			mMerchandiseText.setSelected(false);
			mGameRecommendText.setSelected(false);
			mCustomerServiceText.setSelected(false);
		} else if (tab == GIFT_VIEW) {
			mHomeImg.setSelected(false);
			mOpenServiceImg.setSelected(false);
			mGiftImg.setSelected(true);
			mMerchandiseImg.setSelected(false);
			mGameRecommendImg.setSelected(false);
			mCustomerServiceImg.setSelected(false);
			if(mTabHostClickListener != null) {
				mTabHostClickListener.onGiftViewClick();
			}
			mHomeText.setSelected(false);
			mOpenServiceText.setSelected(false);
			mGiftText.setSelected(true);
			mMerchandiseText.setSelected(false);
			mGameRecommendText.setSelected(false);
			mCustomerServiceText.setSelected(false);
		} else if (tab == MERCHANDISE_VIEW) {
			mHomeImg.setSelected(false);
			mOpenServiceImg.setSelected(false);
			mGiftImg.setSelected(false);
			mMerchandiseImg.setSelected(true);
			mGameRecommendImg.setSelected(false);
			mCustomerServiceImg.setSelected(false);
			if(mTabHostClickListener != null) {
				mTabHostClickListener.onMerchandiseViewClick();
			}
			mHomeText.setSelected(false);
			mOpenServiceText.setSelected(false);
			mGiftText.setSelected(false);
			mMerchandiseText.setSelected(true);
			mGameRecommendText.setSelected(false);
			mCustomerServiceText.setSelected(false);
		} else if (tab == GAME_RECOMMEND_VIEW) {
			mHomeImg.setSelected(false);
			mOpenServiceImg.setSelected(false);
			mGiftImg.setSelected(false);
			mMerchandiseImg.setSelected(false);
			mCustomerServiceImg.setSelected(false);
			mGameRecommendImg.setSelected(true);
			if(mTabHostClickListener != null) {
				mTabHostClickListener.onGameRecommendClick();
			}
			mHomeText.setSelected(false);
			mOpenServiceText.setSelected(false);
			mGiftText.setSelected(false);
			mMerchandiseText.setSelected(false);
			mGameRecommendText.setSelected(true);
			mCustomerServiceText.setSelected(false);
		} else if (tab == CUSTOMER_SERVICE_VIEW) {
			mHomeImg.setSelected(false);
			mOpenServiceImg.setSelected(false);
			mGiftImg.setSelected(false);
			mMerchandiseImg.setSelected(false);
			mGameRecommendImg.setSelected(false);
			mCustomerServiceImg.setSelected(true);
			if(mTabHostClickListener != null) {
				mTabHostClickListener.onCustomerServiceClick();
			}
			mHomeText.setSelected(false);
			mOpenServiceText.setSelected(false);
			mGiftText.setSelected(false);
			mMerchandiseText.setSelected(false);
			mGameRecommendText.setSelected(false);
			mCustomerServiceText.setSelected(true);
		}
	}
	/**
	 * Setting the listener does not replay the current selection; the first callback comes with
	 * the next click.
	 */
	public void setTabHostClickListener(TabHostClickListener tabHostClickListener) {
		mTabHostClickListener = tabHostClickListener;
	}
	/**
	 * One method per tab, called from updateUI for the matching constant.
	 */
	public interface TabHostClickListener {
		public void onHomeViewClick();
		public void onOpenSerViceViewClick();
		public void onGiftViewClick();
		public void onMerchandiseViewClick();
		public void onGameRecommendClick();
		public void onCustomerServiceClick();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Maps the clicked container id to its tab constant; ids of other views fall through and
		// change nothing.
		if (id == bottom_home) {
			updateUI(HOME_VIEW);
		} else if (id == bottom_open_service) {
			updateUI(OPEN_SERVICE_VIEW);
		} else if (id == bottom_gift) {
			updateUI(GIFT_VIEW);
		} else if (id == bottom_merchandise) {
			updateUI(MERCHANDISE_VIEW);
		} else if (id == bottom_game_recommend) {
			updateUI(GAME_RECOMMEND_VIEW);
		} else if (id == bottom_customer_service) {
			updateUI(CUSTOMER_SERVICE_VIEW);
		}
	}
}
