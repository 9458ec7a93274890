/*
 * Builds the user center screen: profile name, real-name status, golden bean balance, a QQ group
 * entry, a collapsible rebate text and a collapsible activity guide list. onCreateView reads the
 * current user from UserManager and the Config from Cache before inflating. initData then starts
 * the rebate and activity requests and wires click handlers. These handlers open dialogs, start
 * bind or buy flows, or replace the "bf_home_fragment" container with other fragments.
 * onActivityResult (request codes 10 and 20) and the EventBus events 10003, 10005 and 10006 update
 * the affected views later. Touches on the scroll view are passed to the parent
 * MainFragmentDialog.
 */
package com.mitanor.sdk.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.adapter.ActivityAdapter;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.data.model.ActiveInfo;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.data.model.User;
import com.mitanor.sdk.dialog.RealNameDialog;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.Event;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.view.SdkLoading;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description: 用户个人中心
 */

public class HomeFragment extends Fragment {
  private ImageView userHeadPortrait;
  private TextView nikeName, realName;
  private TextView switchAccount;
  private TextView qqGroupName;
  private LinearLayout joinQQGroup;
  private RelativeLayout activityMore;
  private TextView bfRebateContent;
  private TextView rebateMore;
  private TextView goldenBean;
  private TextView applyRebate;
  private ListView mActivityListView;
  /**
   * When true, the activity list is collapsed and the next tap expands it. isRebateMore works the
   * same way for the rebate text.
   */
  private boolean isactivityMore = true;
  private boolean isRebateMore = true;
  private ImageView rebateMoreImg;
  private ImageView activityMoreImg;
  private TextView activityMoreText;
  private LinearLayout homeRebateLayout;
  private RelativeLayout homeContentLayout;
  private LinearLayout openMitanorClient;
  private NestedScrollView homeScrollView;
  /**
   * Stays null until getActiveList succeeds. While it is null or empty, the expand toggle and the
   * item clicks do nothing.
   */
  private List<ActiveInfo> mActiveInfo;
  private static final String QQ_GROUP_URL =
      "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";
  /**
   * initData reads config.system.kfQqGroup with no null check, so CONFIG must already be cached
   * when the view is created.
   */
  private Config config;
  private User mUser;
  private ActivityAdapter mActivityAdapter;

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // Both values are read before initView and initData, because initData uses mUser and config
    // right away.
    mUser = UserManager.getInstance().mUser;
    config = (Config) Cache.getInstance().get(Cache.Key.CONFIG);
    View view = inflater.inflate(MResource.getLayoutId(getActivity(), "bf_fragment_home"), container, false);
    initView(view);
    initData();
    return view;
  }

  /**
   * Returns null until onCreateView has run.
   */
  public NestedScrollView getNestedScrollView() {
    return homeScrollView;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  private void initView(View view) {
    userHeadPortrait = (ImageView) view.findViewById(MResource.getId(getActivity(), "user_head_portrait"));
    nikeName = (TextView) view.findViewById(MResource.getId(getActivity(), "nike_name"));
    realName = (TextView) view.findViewById(MResource.getId(getActivity(), "real_name"));
    switchAccount = (TextView) view.findViewById(MResource.getId(getActivity(), "bf_home_switch_account"));
    qqGroupName = (TextView) view.findViewById(MResource.getId(getActivity(), "qq_group_name"));
    joinQQGroup = (LinearLayout) view.findViewById(MResource.getId(getActivity(), "join_qq_group"));
    activityMore = (RelativeLayout) view.findViewById(MResource.getId(getActivity(), "more_activity_layout"));
    bfRebateContent = (TextView) view.findViewById(MResource.getId(getActivity(), "bf_rebate_content"));
    rebateMore = (TextView) view.findViewById(MResource.getId(getActivity(), "bf_rebate_more"));
    goldenBean = (TextView) view.findViewById(MResource.getId(getActivity(), "bf_home_golden_bean"));
    applyRebate = (TextView) view.findViewById(MResource.getId(getActivity(), "bf_apply_rebate"));
    mActivityListView = (ListView) view.findViewById(MResource.getId(getActivity(), "activity_guide"));
    rebateMoreImg = (ImageView) view.findViewById(MResource.getId(getActivity(), "bf_rebate_more_img"));
    activityMoreImg = (ImageView) view.findViewById(MResource.getId(getActivity(), "bf_activity_more_img"));
    activityMoreText = (TextView) view.findViewById(MResource.getId(getActivity(), "bf_activity_more"));
    homeRebateLayout = (LinearLayout) view.findViewById(MResource.getId(getActivity(), "home_rebate_content"));
    openMitanorClient = (LinearLayout) view.findViewById(MResource.getId(getActivity(), "open_mitanor_client"));
    homeContentLayout = (RelativeLayout) view.findViewById(MResource.getId(getActivity(), "home_content_layout"));
    homeScrollView = (NestedScrollView) view.findViewById(MResource.getId(getActivity(), "home_scroll_view"));
    mActivityAdapter = new ActivityAdapter(getActivity());
    homeScrollView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        ((MainFragmentDialog) getParentFragment()).setViewTranslation(motionEvent);
        return false;
      }
    });
    homeContentLayout.setFocusable(true);
    homeContentLayout.setFocusableInTouchMode(true);
    homeContentLayout.requestFocus();
  }

  private void initData() {
    mActivityListView.setAdapter(mActivityAdapter);
    loadRebateData();
    loadActivityList();
    goldenBean.setText("百分金豆:" + UserManager.getInstance().mUser.goldenBeanNum);
    // Falls back to the numeric userId as text when the user name is null.
    String userName = mUser.user == null ? String.valueOf(mUser.userId) : mUser.user;
    nikeName.setText(userName);
    // TextUtils.isEmpty treats both null and "" as not verified. The verified case also removes
    // the compound drawables from realName.
    if (TextUtils.isEmpty(UserManager.getInstance().mUser.idCard)) {
      realName.setText("未实名认证");
    } else {
      realName.setText("已实名认证");
      realName.setCompoundDrawables(null, null, null, null);
    }
    qqGroupName.setText("QQ群：" + config.system.kfQqGroup.name);
    realName.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The status is checked again at click time, so the dialog opens only while idCard is
        // still empty. Event 10003 may have changed it.
        if (TextUtils.isEmpty(UserManager.getInstance().mUser.idCard)) {
          RealNameDialog realNameDialog = new RealNameDialog(getActivity());
          realNameDialog.show();
        }
      }
    });
    goldenBean.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // An unbound user gets a toast and the bind flow. A bound user goes straight to the buy
        // flow.
        if (!mUser.tip.isBindMitanor) {
          UI.showToast(getActivity(), "充值百分金豆需先绑定百分网账号！");
          SdkContext.getInstance().callBindMitanor(HomeFragment.this, true);
        } else {
          SdkContext.getInstance().callMitanorBuy(HomeFragment.this);
        }
      }
    });
    openMitanorClient.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        SdkContext.getInstance().openMitaNorClient();
      }
    });

    switchAccount.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Logs out with true, then dismisses the parent dialog, which is cast to
        // MainFragmentDialog.
        UserManager.getInstance().logout(true);
        MainFragmentDialog win = (MainFragmentDialog) getParentFragment();
        win.dismiss();
      }
    });
    joinQQGroup.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The group key from config is appended to the fixed QQ_GROUP_URL prefix.
        SdkContext.getInstance().openQQService(getActivity(), QQ_GROUP_URL + config.system.kfQqGroup.key);
      }
    });

    homeRebateLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Taps do nothing while the rebate text is empty, which stays the case if loadRebateData
        // gets empty data or fails. When collapsed, the text is capped at 3 lines; when expanded,
        // the cap is Integer.MAX_VALUE.
        if (!TextUtils.isEmpty(bfRebateContent.getText().toString())) {
          if (isRebateMore) {
            isRebateMore = false;
            bfRebateContent.setMaxLines(Integer.MAX_VALUE);
            rebateMoreImg.setImageResource(MResource.getDrawableId(getActivity(), "bf_icon_rebate_upward"));
            rebateMore.setText("收起");
          } else {
            isRebateMore = true;
            bfRebateContent.setMaxLines(3);
            rebateMoreImg.setImageResource(MResource.getDrawableId(getActivity(), "bf_icon_rebate_more"));
            rebateMore.setText("查看更多");
          }
        }
      }
    });

    activityMore.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (mActiveInfo != null && mActiveInfo.size() != 0) {
          if (isactivityMore) {
            isactivityMore = false;
            updateActivityView(true);
            activityMoreImg.setImageResource(MResource.getDrawableId(getActivity(), "bf_icon_rebate_upward"));
            activityMoreText.setText("收起");
          } else {
            isactivityMore = true;
            updateActivityView(false);
            activityMoreImg.setImageResource(MResource.getDrawableId(getActivity(), "bf_icon_rebate_more"));
            activityMoreText.setText("查看更多");
          }
        }
      }
    });

    applyRebate.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // This uses getFragmentManager, while the head-portrait handler uses
        // getChildFragmentManager. Both replace the same "bf_home_fragment" container and add to
        // the back stack.
        getFragmentManager().beginTransaction()
            .addToBackStack(null)
            .replace(MResource.getId(getActivity(), "bf_home_fragment"), new RebateFragment())
            .commit();
      }
    });
    userHeadPortrait.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        getChildFragmentManager().beginTransaction()
            .addToBackStack(null)
            .replace(MResource.getId(getActivity(), "bf_home_fragment"), new PersonalCenterFragment())
            .commit();
      }
    });
    mActivityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mActiveInfo directly, so the adapter rows must follow the list's order.
        if (mActiveInfo != null && mActiveInfo.size() > 0) {
          startWebViewFragment("活动攻略", mActiveInfo.get(position).getName(), mActiveInfo.get(position).getUrl());
        }
      }
    });
  }

  /**
   * The WebViewFragment receives its arguments under the keys "url", "title" and "contentTitle".
   * The transaction is added to the back stack, so Back returns here.
   */
  private void startWebViewFragment(String title, String contentTitle, String url) {
    WebViewFragment fragment = new WebViewFragment();
    Bundle bundle = new Bundle();
    bundle.putString("url", url);
    bundle.putString("title", title);
    bundle.putString("contentTitle", contentTitle);
    fragment.setArguments(bundle);
    getFragmentManager().beginTransaction()
        .addToBackStack(null)
        .replace(MResource.getId(getActivity(), "bf_home_fragment"), fragment)
        .commit();
  }

  //更新活动列表展示
  private void updateActivityView(boolean isCountMax) {
    // The adapter's count mode is set before measuring, so updateListViewHeight sums the rows for
    // the new mode.
    mActivityAdapter.isCountMax(isCountMax);
    updateListViewHeight(mActivityListView);
    mActivityAdapter.notifyDataSetChanged();
  }

  // 定义方法，动态设置ListView的高度
  public static void updateListViewHeight(ListView listView) {
    // Sizes a ListView to fit all its rows, so it can sit inside the scroll view without scrolling
    // on its own. Each row is measured with unspecified specs and the heights are summed, then one
    // divider is added between each pair of rows. For example, 3 rows of 120px with a 2px divider
    // give 360 + 2*2 = 364. An empty adapter gives 0, and Math.max keeps the divider term from
    // going negative. A null view or null adapter leaves the layout as it is.
    if (null != listView) {
      // 获取ListView对应的Adapter
      ListAdapter listAdapter = listView.getAdapter();
      if (null != listAdapter) {
        int listViewHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
          // Passing null as convertView builds a fresh row for each measurement, instead of
          // reusing a visible one.
          View listItem = listAdapter.getView(i, null, listView);
          listItem.measure(0, 0); // 计算子项View的宽高
          listViewHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = listViewHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度值
        listView.setLayoutParams(params);
      }
    }
  }

  private void loadRebateData() {
    // Only the rebate request shows the loader; the activity request runs without one.
    SdkLoading.show(getActivity());
    SdkContext.getInstance()
        .addSubscription(UserApi.getInstance().getRebateData(SdkContext.getInstance().mGameId), new BaseSubacriber<String>() {
          @Override public void onNext(String data) {
            super.onNext(data);
            SdkLoading.dismiss();
            // Empty data keeps the current text, so the rebate toggle stays inactive.
            if (!TextUtils.isEmpty(data)) {
              bfRebateContent.setText(data);
            }
          }

          @Override public void onError(Throwable e) {
            super.onError(e);
            SdkLoading.dismiss();
          }
        });
  }

  //获取活动攻略数据
  private void loadActivityList() {
    // Sizes the list once before any data arrives, then again in collapsed mode once the data is
    // set.
    updateActivityView(false);
    SdkContext.getInstance().addSubscription(UserApi.getInstance().getActiveList(), new BaseSubacriber<List<ActiveInfo>>() {
      @Override public void onNext(List<ActiveInfo> data) {
        super.onNext(data);
        mActiveInfo = data;
        mActivityAdapter.setActivityData(mActiveInfo);
        updateActivityView(false);
      }

      @Override public void onError(Throwable e) {
        // On error, mActiveInfo stays null, so the list's toggle and item clicks stay inactive.
        super.onError(e);
      }
    });
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For request 10, result 100 with a "GoldenBeanNum" extra marks the user as bound, stores the
    // balance and updates the label. Result 101 shows a failure toast, and any other result shows
    // a cancel toast.
    if (requestCode == 10) {
      if (resultCode == 100) {
        if (data != null && data.hasExtra("GoldenBeanNum")) {
          UserManager.getInstance().mUser.tip.isBindMitanor = true;
          int goldenBeanNum = data.getIntExtra("GoldenBeanNum", 0);
          UserManager.getInstance().mUser.goldenBeanNum = goldenBeanNum;
          goldenBean.setText("百分金豆:" + goldenBeanNum);
        }
      } else if (resultCode == 101) {
        UI.showToast(getActivity(), "绑定失败");
      } else {
        UI.showToast(getActivity(), "取消操作");
      }
    } else if (requestCode == 20) {
      if (resultCode == 100) {
        if (data != null && data.hasExtra("GoldenBeanNum")) {
          UserManager.getInstance().mUser.tip.isBindMitanor = true;
          int goldenBeanNum = data.getIntExtra("GoldenBeanNum", 0);
          UserManager.getInstance().mUser.goldenBeanNum = goldenBeanNum;
          goldenBean.setText("百分金豆:" + goldenBeanNum);
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventBus(Event event) {
    // Event 10006 reloads the user and refreshes the name. Event 10005 shows the data's toString
    // as the bean count. Event 10003 re-evaluates the real-name label. Other codes are ignored.
    switch (event.getCode()) {
      case 10006:
        mUser = UserManager.getInstance().mUser;
        nikeName.setText(mUser.user == null ? String.valueOf(mUser.userId) : mUser.user);
        break;
      case 10005:
        goldenBean.setText("百分金豆:" + event.getData().toString());
        break;
      case 10003:
        if (TextUtils.isEmpty(UserManager.getInstance().mUser.idCard)) {
          realName.setText("未实名认证");
        } else {
          realName.setText("已实名认证");
          realName.setCompoundDrawables(null, null, null, null);
        }
        break;
    }
  }
}
