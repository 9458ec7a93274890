/*
 * Shows the signed-in user's account page: account name, child account, bean balance, phone,
 * real-name and client-binding status, each marked with a red dot while still unset. onCreate
 * caches the manager's current user and registers for EventBus, and onDestroy unregisters.
 * onCreateView finds the views, then fills them and wires their clicks. Rows open dialogs, a
 * binding flow or a purchase flow through SdkContext, and the balance can be fetched again from
 * UserApi. Bind results arrive in onActivityResult and changes from other screens arrive as
 * EventBus codes; both re-read the user and redraw only the affected rows.
 */
package com.mitanor.sdk.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.data.model.User;
import com.mitanor.sdk.dialog.ChangePasswordsDialog;
import com.mitanor.sdk.dialog.ChangePhoneDialog;
import com.mitanor.sdk.dialog.RealNameDialog;
import com.mitanor.sdk.dialog.SetAccountDialog;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.Event;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalCenterFragment extends Fragment{

    private RelativeLayout centerAccountLayout;
    private RelativeLayout realNameLayout;
    private RelativeLayout centerPhoneLayout;
    private RelativeLayout changePasswordLayout;
    private RelativeLayout bfBindClientLayout;
    private TextView centerAccount;
    private TextView realName;
    private TextView phone;
    private TextView bindClient;
    private ImageView personalCenterBack;
    private TextView centerSwitchAccount;
    private TextView bfCenterBalance;
    private TextView buyGoldBeans;
    private TextView centerChildAccount;
    private RelativeLayout expenseRecordLayout;
    private ImageView balanceRefresh;
    /**
     * Snapshot of UserManager's user taken in onCreate; handlers below re-read it from the manager
     * after a bind or an event, so the update methods see the current user.
     */
    private User mUser;
    /**
     * True while a balance request is in flight; it is set before the request and cleared only in
     * the delayed callbacks, so a second tap in between is turned away.
     */
    private boolean isRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Layout and view ids are looked up by name through MResource at run time; initView must
        // run before initData because initData writes to the views it finds.
        View layout = inflater.inflate(MResource.getLayoutId(getActivity(), "bf_fragment_personal_center"), container, false);
        initView(layout);
        initData();
        return layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so mUser is set before initData reads it.
        mUser = UserManager.getInstance().mUser;
        // Paired with the unregister in onDestroy; without it onEventBus would receive no codes.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        updateAccount();
        centerChildAccount.setText(UserManager.getInstance().mUser.selectChildID);
        centerAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog for setting an account name opens only while none is set; once a name
                // exists, tapping the row does nothing.
                if (TextUtils.isEmpty(mUser.user)) {
                    new SetAccountDialog(getActivity()).show();
                }
            }
        });

        bfCenterBalance.setText(UserManager.getInstance().mUser.goldenBeanNum + "");
        updateBindPhoneState();
        personalCenterBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        updateRealNameState();
        realNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads idCard straight from the manager rather than from mUser, so it sees an
                // update made after this screen was created.
                String idCard = UserManager.getInstance().mUser.idCard;
                if (TextUtils.isEmpty(idCard))
                    new RealNameDialog(getActivity()).show();
                else
                    UI.showToast(getActivity(), "已认证！");
            }
        });
        centerPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ChangePhoneDialog(getActivity()).show();
            }
        });
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ChangePasswordsDialog(getActivity()).show();
            }
        });
        updateBindClientState();
        bfBindClientLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unbound user starts the bind flow with false as the second argument; the buy
                // button below passes true to the same call.
                if (!mUser.tip.isBindMitanor) {
                    SdkContext.getInstance().callBindMitanor(PersonalCenterFragment.this, false);
                } else {
                    UI.showToast(getActivity(), "已绑定！");
                }
            }
        });
        balanceRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getGoldenBeans();
            }
        });
        centerSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout runs first, then the enclosing dialog is closed; the cast requires the
                // parent's parent fragment to be a MainFragmentDialog, otherwise it throws
                // ClassCastException.
                UserManager.getInstance().logout(true);

                ((MainFragmentDialog) getParentFragment().getParentFragment()).dismiss();
            }
        });

        buyGoldBeans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buying beans needs a bound client account, so an unbound user is told so and
                // sent into the bind flow instead of the purchase.
                if (!mUser.tip.isBindMitanor) {
                    UI.showToast(getActivity(), "充值星河金豆需先绑定星河网账号！");
                    SdkContext.getInstance().callBindMitanor(PersonalCenterFragment.this, true);
                } else {
                    SdkContext.getInstance().callMitanorBuy(PersonalCenterFragment.this);
                }
            }
        });

        expenseRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The parent must be a HomeFragment; its scroll view is reset to the top before
                // the record list replaces this screen's container, and addToBackStack lets the
                // back button return here.
                NestedScrollView scrollView = ((HomeFragment) getParentFragment()).getNestedScrollView();
                if (scrollView!=null)
                    scrollView.scrollTo(0,0);
                getFragmentManager().beginTransaction().addToBackStack(null)
                        .replace(MResource.getId(getActivity(), "bf_personal_center_layout"), new ExpenseRecordFragment())
                        .commit();
            }
        });
    }


    private void initView(View layout) {
        personalCenterBack = (ImageView) layout.findViewById(MResource.getId(getActivity(), "bf_personal_center_back"));
        centerAccount = (TextView) layout.findViewById(MResource.getId(getActivity(), "bf_center_account"));
         centerChildAccount= (TextView) layout.findViewById(MResource.getId(getActivity(), "bf_center_child_account"));
        realName = (TextView) layout.findViewById(MResource.getId(getActivity(), "bf_center_real_name"));
        phone = (TextView) layout.findViewById(MResource.getId(getActivity(), "bf_center_phone"));
        bindClient = (TextView) layout.findViewById(MResource.getId(getActivity(), "bf_center_bind_client"));
        bfCenterBalance = (TextView) layout.findViewById(MResource.getId(getActivity(), "bf_center_balance"));
        balanceRefresh = (ImageView) layout.findViewById(MResource.getId(getActivity(), "bf_center_balance_refresh"));
        centerSwitchAccount = (TextView) layout.findViewById(MResource.getId(getActivity(), "center_switch_account"));
        buyGoldBeans = (TextView) layout.findViewById(MResource.getId(getActivity(), "buy_gold_beans"));

        centerAccountLayout = (RelativeLayout) layout.findViewById(MResource.getId(getActivity(), "bf_center_account_layout"));
        realNameLayout = (RelativeLayout) layout.findViewById(MResource.getId(getActivity(), "bf_center_real_name_layout"));
        centerPhoneLayout = (RelativeLayout) layout.findViewById(MResource.getId(getActivity(), "bf_center_phone_layout"));
        changePasswordLayout = (RelativeLayout) layout.findViewById(MResource.getId(getActivity(), "bf_change_password_layout"));
        bfBindClientLayout = (RelativeLayout) layout.findViewById(MResource.getId(getActivity(), "bf_bind_client_layout"));
        expenseRecordLayout = (RelativeLayout) layout.findViewById(MResource.getId(getActivity(),"expense_record_layout"));
    }

    private void updateAccount() {
        // The red dot shows whenever the name is null or empty, while the text falls back to
        // userId only when the name is null.
        if (!TextUtils.isEmpty(mUser.user)){
            setRemind(false, centerAccount);
        } else {
            setRemind(true, centerAccount);
        }
        centerAccount.setText(mUser.user==null?mUser.userId+"":mUser.user);
    }

    private void updateBindPhoneState(){
        // Only null counts as unbound here, so an empty phone string is shown as it is, without a
        // red dot.
        if (mUser.phone != null) {
            phone.setText(mUser.phone);
            setRemind(false, phone);
        } else {
            phone.setText("未绑定手机号");
            setRemind(true, phone);
        }
    }
    private void updateRealNameState() {
        String idCard = UserManager.getInstance().mUser.idCard;
        if (!TextUtils.isEmpty(idCard)) {
            realName.setText("已认证");
            setRemind(false, realName);
        } else {
            realName.setText("未实名认证");
            setRemind(true, realName);
        }
    }

    private void updateBindClientState(){
        // tip must be non-null; onActivityResult sets isBindMitanor to true after a successful
        // bind, and the row then shows the bound state.
        if (mUser.tip.isBindMitanor) {
            bindClient.setText("已绑定");
            setRemind(false, bindClient);
        } else {
            bindClient.setText("未绑定");
            setRemind(true, bindClient);
        }
    }

    private void setRemind(boolean isRemind, TextView textView) {
        if (isRemind) {
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to a box from x 5 to 20 and y 1 to 60, which is 15 wide and 59 tall, placed to the
            // right of the text.
            Drawable drawable = getActivity().getResources().getDrawable(MResource.getDrawableId(getActivity(), "bf_remind_red_dot"));
            drawable.setBounds(5, 1, 20, 60);
            textView.setCompoundDrawables(null, null, drawable, null);
        } else
            textView.setCompoundDrawables(null, null, null, null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Stops the spinning icon if a refresh was still running when the screen is destroyed.
        balanceRefresh.clearAnimation();
    }

    private void getGoldenBeans() {
        // The same toast answers both an unbound account and a refresh already in progress.
        if (!UserManager.getInstance().mUser.tip.isBindMitanor || isRefresh) {
            UI.showToast(getActivity(), "需先绑定客户端账号!");
            return;
        }
        // Flag, animation and request start in this order; the flag is cleared and the spin
        // stopped only inside the delayed callbacks.
        isRefresh = true;
        refresh();
        SdkContext.getInstance().addSubscription(UserApi.getInstance().getGoldenBeans(), new BaseSubacriber<String>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Both outcomes are applied one second later through a new Handler, so the icon
                // spins for at least that long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A screen closed in the meantime takes no toast.
                        if (!isAdded()) return;
                        isRefresh = false;
                        balanceRefresh.clearAnimation();
                        UI.showToast(getActivity(), "刷新失败");
                    }
                }, 1000);
            }

            @Override
            public void onNext(final String balance) {
                super.onNext(balance);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A screen closed in the meantime, or an account switched, takes no result.
                        if (!isAdded()) return;
                        balanceRefresh.clearAnimation();
                        isRefresh = false;
                        UI.showToast(getActivity(), "已刷新");
                        // An empty reply leaves the stored count unchanged; otherwise the text
                        // must be a plain integer, for example "120" stores 120 and shows 120,
                        // because Integer.parseInt throws on anything else.
                        if (!TextUtils.isEmpty(balance)) {
                            UserManager.getInstance().mUser.goldenBeanNum = Integer.parseInt(balance);
                            bfCenterBalance.setText(balance + "");
                        }
                    }
                }, 1000);

            }
        });
    }

    private void refresh() {
        // The animation is attached and then started, so the icon spins until clearAnimation is
        // called in a callback or in onDestroy.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), MResource.getAnimId(getActivity(), "bf_refresh"));
        balanceRefresh.setAnimation(animation);
        balanceRefresh.startAnimation(animation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 treats result 100 as success, 101 as failure and any other result as cancel;
        // request 20 acts only on 100.
        if (requestCode == 10) {//绑定request_code
            if (resultCode == 100) {
                // A success that carries GoldenBeanNum marks the user bound, stores and shows the
                // count, re-reads mUser and posts event code 10005 with the count, which this
                // class's own handler ignores; the binding row is redrawn even without the extra.
                if (data != null)
                    if (data.hasExtra("GoldenBeanNum")) {
                        UserManager.getInstance().mUser.tip.isBindMitanor = true;
                        int goldenBeanNum = data.getIntExtra("GoldenBeanNum", 0);
                        UserManager.getInstance().mUser.goldenBeanNum = goldenBeanNum;
                        bfCenterBalance.setText(goldenBeanNum + "");
                        mUser = UserManager.getInstance().mUser;
                        Event<Integer> event = new Event<>(10005, goldenBeanNum);
                        EventBus.getDefault().post(event);
                    }
                updateBindClientState();

            } else if (resultCode == 101)
                UI.showToast(getActivity(), "绑定失败");
            else
                UI.showToast(getActivity(), "取消操作");

        }else if (requestCode==20){
            if (resultCode==100){
                // Same steps as for request 10, but a failure or cancel result gives no message
                // here.
                if (data != null)
                    if (data.hasExtra("GoldenBeanNum")) {
                        UserManager.getInstance().mUser.tip.isBindMitanor = true;
                        int goldenBeanNum = data.getIntExtra("GoldenBeanNum", 0);
                        UserManager.getInstance().mUser.goldenBeanNum = goldenBeanNum;
                        bfCenterBalance.setText(goldenBeanNum + "");
                        mUser = UserManager.getInstance().mUser;
                        Event<Integer> event = new Event<>(10005, goldenBeanNum);
                        EventBus.getDefault().post(event);
                    }
                updateBindClientState();
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {

        // Code 10003 redraws the real-name row, 10004 redraws the phone row and then the account
        // row, and 10006 redraws only the account row; other codes are ignored. Delivery on the
        // main thread lets these touch views directly.
        switch (event.getCode()) {
            case 10003:
                updateRealNameState();
                break;
            case 10004:
                mUser = UserManager.getInstance().mUser;
                updateBindPhoneState();
                // falls through: the account line is refreshed as well
            case 10006:
                mUser = UserManager.getInstance().mUser;
                updateAccount();
                break;
            default:
                break;
        }
    }
}
