/*
 * Shows one day's recharge record for the current user's child account, so that a rebate can be
 * requested. onCreate takes the game id, user id and child id. onCreateView loads the cached
 * Config, finds the views and queries today's record. Picking another date in a DatePickerDialog
 * queries UserApi again for that day and refills the fields. Submitting copies the shown fields to
 * the clipboard as labeled lines and opens the configured service page in a WebViewFragment.
 */
package com.mitanor.sdk.Fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.data.model.RebateInfo;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.ClipboardHelper;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.view.SdkLoading;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RebateFragment extends Fragment {

    private ImageView mRebateBack;
    private TextView mRebateDate;
    private RelativeLayout mChooseDateLayout;
    private Button mRebateSubmit;
    private TextView mRebateGameName;
    private TextView mRebateGameAccount;
    private TextView mRebateGameArea;
    private TextView mRebateRoleName;
    private TextView mRebateRoleId;
    private TextView mRebateRechargeNum;
    /**
     * Read from Cache in onCreateView; its qqService url is the page opened on submit.
     */
    private Config mConfig;
    private String mGameId;
    private String mUserId;
    /**
     * Selected child account id; it is sent with every query and shown as the login account in
     * place of any account value from the response.
     */
    private String mChildId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Config is read before the views are wired because the submit handler dereferences it.
        mConfig = (Config) Cache.getInstance().get(Cache.Key.CONFIG);

        View view = inflater.inflate(MResource.getLayoutId(getActivity(), "bf_fragment_apply_rebate"), container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ids are captured once, so every later query on this screen uses the account that was
        // current when the screen was created.
        mGameId = SdkContext.getInstance().mGameId;
        mUserId = UserManager.getInstance().mUser.userId + "";
        mChildId = UserManager.getInstance().mUser.selectChildID;
    }

    private void copyRebateData() {

        // Builds seven lines, each a label followed by its field's current text, joined by
        // newlines with none at the end; empty fields still produce their label.
        StringBuilder sb = new StringBuilder();

        sb.append("游戏名称：")
                .append(mRebateGameName.getText().toString()).append("\n")
                .append("登录账号：")
                .append(mRebateGameAccount.getText().toString()).append("\n")
                .append("区服：")
                .append(mRebateGameArea.getText().toString()).append("\n")
                .append("角色名：")
                .append(mRebateRoleName.getText().toString()).append("\n")
                .append("角色ID：")
                .append(mRebateRoleId.getText().toString()).append("\n")
                .append("充值金额：")
                .append(mRebateRechargeNum.getText().toString()).append("\n")
                .append("充值日期：")
                .append(mRebateDate.getText().toString());
        ClipboardHelper.setClipeBoardContent(getActivity(),
                sb.toString());
    }

    private String getCurrentDate() {
        // The pattern pads month and day to two digits, so month 3 day 5 becomes yyyy-03-05; the
        // picker path below does not pad.
        long ms = System.currentTimeMillis();
        // 将long型数据转为Date
        Date date = new Date(ms);
        // 创建SimpleDateFormat 对象
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    private void initView(View view) {

        mRebateBack = (ImageView) view.findViewById(MResource.getId(getActivity(), "bf_rebate_back"));
        mChooseDateLayout = (RelativeLayout) view.findViewById(MResource.getId(getActivity(), "choose_data_layout"));
        mRebateDate = (TextView) view.findViewById(MResource.getId(getActivity(),"rebate_data"));
        mRebateSubmit = (Button) view.findViewById(MResource.getId(getActivity(),"rebate_submit"));
        mRebateGameName = (TextView) view.findViewById(MResource.getId(getActivity(),"rebate_game_name"));
        mRebateGameAccount = (TextView) view.findViewById(MResource.getId(getActivity(),"rebate_game_account"));
        mRebateGameArea = (TextView) view.findViewById(MResource.getId(getActivity(),"rebate_game_area"));
        mRebateRoleName = (TextView) view.findViewById(MResource.getId(getActivity(),"rebate_role_name"));
        mRebateRoleId = (TextView) view.findViewById(MResource.getId(getActivity(),"rebate_role_id"));
        mRebateRechargeNum = (TextView) view.findViewById(MResource.getId(getActivity(),"rebate_recharge_num"));
    }

    private void initData() {
        // getCurrentDate is called twice, so both the shown text and the first query use today.
        mRebateDate.setText(getCurrentDate());

        getRebateData(getCurrentDate());
        mRebateBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        mChooseDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(getActivity(), 0, mRebateDate, Calendar.getInstance(Locale.CHINA));
            }
        });

        mRebateSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting is refused only when both the game name and the role id are empty; if
                // either has text, the copy and the page go ahead.
                if (TextUtils.isEmpty(mRebateGameName.getText()) && TextUtils.isEmpty(mRebateRoleId.getText())){
                    UI.showToast(getActivity(),"暂无充值信息,无法申请返利!");
                    return;
                }

                UI.showToast(getActivity(), "返利信息已复制");
                copyRebateData();
                // The copy happens before the page opens, so the lines are ready to paste there;
                // the empty content title is passed through as the contentTitle argument.
                startWebViewFragment("申请返利", "", mConfig.urls.qqService.url);

            }
        });
    }


    private void getRebateData(String chooseDate) {
        // The loading overlay opened here is closed in both callbacks.
        SdkLoading.show(getActivity());
        SdkContext.getInstance().addSubscription(UserApi.getInstance().getUserRebateData(mGameId, mUserId, mChildId, chooseDate),
                new BaseSubacriber<RebateInfo>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        SdkLoading.dismiss();
                        // The day shown has no details then, as a day with no record.
                        onNext(new RebateInfo());
                    }

                    @Override
                    public void onNext(RebateInfo rebateInfo) {
                        super.onNext(rebateInfo);
                        SdkLoading.dismiss();
                        // An empty game name counts as no record: all six fields are cleared,
                        // which is what lets the submit check above refuse.
                        if (TextUtils.isEmpty(rebateInfo.getGame())){
                            UI.showToast(getActivity(),"暂无充值信息!");
                            mRebateGameName.setText("");
                            mRebateGameAccount.setText("");
                            mRebateGameArea.setText("");
                            mRebateRoleName.setText("");
                            mRebateRoleId.setText("");
                            mRebateRechargeNum.setText("");
                        }else {
                            mRebateGameName.setText(rebateInfo.getGame());
                            mRebateGameAccount.setText(mChildId);
                            mRebateGameArea.setText(rebateInfo.getQufu());
                            mRebateRoleName.setText(rebateInfo.getRole());
                            mRebateRoleId.setText(rebateInfo.getRole_id());
                            mRebateRechargeNum.setText(rebateInfo.getMoney());
                        }

                    }
                });
    }

    /**
     * A themeResId of 0 leaves the dialog on its default theme; the calendar only sets the date
     * preselected when it opens, here today under the China locale.
     */
    public void showDatePickerDialog(Context context, int themeResId, final TextView tv, Calendar calendar) {

        // 直接创建一个DatePickerDialog对话框实例，并将它显示出来
        // 绑定监听器(How the parent is notified that the date is set.)
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // 此处得到选择的日期，并按该日期重新查询
                String chooseDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                // DatePicker months count from 0, so monthOfYear + 1 gives the calendar month;
                // month and day are not padded, so month index 2, day 5 becomes year-3-5.
                tv.setText(chooseDate);
                getRebateData(chooseDate);
            }
        };
        // Calendar.MONTH is also zero-based, which is what the dialog expects, so no adjustment is
        // needed on the way in.
        DatePickerDialog dialog = new DatePickerDialog(context, themeResId, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void startWebViewFragment(String title, String content_title, String url) {
        Fragment fragment = new WebViewFragment();

        Bundle bundle = new Bundle();
        // The web page fragment receives the keys url, title and contentTitle; the transaction
        // replaces the bf_home_fragment container and goes on the back stack, so back returns
        // here.
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("contentTitle", content_title);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().addToBackStack(null)
                .replace(MResource.getId(getActivity(), "bf_home_fragment"), fragment).commit();
    }
}
