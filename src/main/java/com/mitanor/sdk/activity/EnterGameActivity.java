/*
 * Shows the screen reached after login, where the player picks a sub-account to enter the game.
 * onCreate inflates the layout, registers on the EventBus, fills the account label and sub-account
 * list from UserManager's current user, and may open one prompt dialog. Events delivered on the
 * main thread drive the list actions: code 10001 stores a row position and opens the nickname
 * dialog, code 10002 starts the game for a row. Adding or renaming a sub-account calls UserApi,
 * then writes the reply into the shared user model and refreshes the adapter.
 */
package com.mitanor.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.adapter.SubAccountAdapter;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.data.model.User;
import com.mitanor.sdk.dialog.ChangePasswordsDialog;
import com.mitanor.sdk.dialog.ChangePhoneDialog;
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

public class EnterGameActivity extends Activity {

    private TextView mLoginAccount; // 登录账号
    private TextView mEnterOfficialWebsite; // 进入官网
    private TextView mSwitchAccount; // 切换账号
    private TextView mMitanorHint; // 提示文字
    private TextView mAddSubAccount; // 添加小号按钮
    private ListView mSubAccount; // 显示小号
    private SubAccountAdapter mAdapter; // 显示小号适配器
    /**
     * Nickname dialog, built once by setmodifyNikeDialog and reused; dismissed and cleared in
     * onDestroy.
     */
    private Dialog mDialog;
    /**
     * Set by event 10001 and read both when the rename request is built and again in its onNext,
     * so the row updated is whatever this field holds when the reply arrives.
     */
    private int mPosition; // 当前修改名称的位置


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key events return true without reaching the default dispatch, so back never closes
        // this screen; all other keys are dispatched normally.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutId(this, "bf_activity_enter_game"));
        // Registered before the views are set up so list events can reach onEventBus; unregistered
        // in onDestroy to match.
        EventBus.getDefault().register(this);
        initView();
        initData();
        // Runs last so any prompt dialog opens over an already filled screen.
        userAccountHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reused nickname dialog is dismissed with the activity and the reference dropped.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取view
     */
    private void initView() {
        mLoginAccount = (TextView) findViewById(MResource.getId(this, "login_account"));
        mEnterOfficialWebsite = (TextView) findViewById(MResource.getId(this, "enter_official_website"));
        mSwitchAccount = (TextView) findViewById(MResource.getId(this, "switch_account_btn"));
        mAddSubAccount = (TextView) findViewById(MResource.getId(this, "add_sub_account"));
        mSubAccount = (ListView) findViewById(MResource.getId(this, "sub_account"));
        mMitanorHint = (TextView) findViewById(MResource.getId(this, "mitanor_hint"));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Config config = (Config) Cache.getInstance().get(Cache.Key.CONFIG);
        // The configured text carries literal backslash-n pairs, which are turned into real line
        // breaks; the config and its system text must already be cached when this screen opens.
        mMitanorHint.setText(config.system.text.replace("\\n", "\n"));
        User mUser = UserManager.getInstance().mUser;
        // Label preference is phone, then user name, then numeric id; for example phone null, user
        // null and userId 42 shows "42".
        mLoginAccount.setText(mUser.phone != null ? mUser.phone : (mUser.user == null ? String.valueOf(mUser.userId) : mUser.user));
        // 进入官网
        mEnterOfficialWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkContext.getInstance().openMitaNorClient();
            }
        });
        // 切换账号
        mSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the user out and closes this screen so the flow returns to account
                // selection.
                UserManager.getInstance().logout(true);
                finish();
            }
        });
        // 添加小号
        mAddSubAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSubAccount();
            }
        });
        // The adapter starts with the user's current child list; addSubAccount and updateNikeName
        // later push replacements through setChildData.
        mAdapter = new SubAccountAdapter(this, mUser.child);
        mSubAccount.setAdapter(mAdapter);

        // 金豆数
        getGoldenBeans();
    }

    /**
     * 获取用户金豆数量
     */
    private void getGoldenBeans() {
        // Only fetched for accounts bound to mitanor. The result is stored on the user model and is
        // not shown on this screen. The body must be a plain decimal integer.
        if (UserManager.getInstance().mUser.tip.isBindMitanor) {
            // The request is handed to SdkContext's subscription handling; onError only defers to
            // the base subscriber.
            SdkContext.getInstance().addSubscription(UserApi.getInstance().getGoldenBeans(), new BaseSubacriber<String>() {

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onNext(String s) {
                    super.onNext(s);
                    if (!TextUtils.isEmpty(s)) {
                        // A null or empty body leaves goldenBeanNum unchanged; a non-integer body
                        // makes parseInt throw NumberFormatException.
                        UserManager.getInstance().mUser.goldenBeanNum = Integer.parseInt(s);
                    }
                }
            });
        }
    }

    /**
     * 添加小号
     */
    private void addSubAccount() {
        // The loading overlay is dismissed in both onError and onNext, so every reply closes it.
        SdkLoading.show(this);
        SdkContext.getInstance().addSubscription(UserApi.getInstance().addChild(), new BaseSubacriber<List<User.Child>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                SdkLoading.dismiss();
                UI.showToast(EnterGameActivity.this, "添加失败" + e.getMessage());
            }

            @Override
            public void onNext(List<User.Child> child) {
                super.onNext(child);
                SdkLoading.dismiss();
                UI.showToast(EnterGameActivity.this, "小号添加成功");
                // 修改小号数据
                UserManager.getInstance().mUser.child = child;
                mAdapter.setChildData(child);
            }
        });
    }

    /**
     * 账号提示对话框
     */
    private void userAccountHint() {
        // At most one prompt opens per start, checked in this order: bind phone when
        // show_bind_phone is exactly 1, else real name when show_real_name is 1 or more, else
        // change password when repwd is set.
        if (UserManager.getInstance().mUser.tip.show_bind_phone == 1) {
            new ChangePhoneDialog(this).show();
        } else if (UserManager.getInstance().mUser.tip.show_real_name >= 1) {
            new RealNameDialog(this).show();
        } else if (UserManager.getInstance().mUser.tip.repwd) {
            new ChangePasswordsDialog(this).show();
        }
    }

    /**
     * 进入游戏
     *
     * @param position 当前位置
     */
    private void enterGame(int position) {
        // beginGame receives the list position, not a user id; the screen closes right after
        // handing it over.
        UserManager.getInstance().beginGame(position);
        finish();
    }

    /**
     * 修改昵称dialog
     */
    private void setmodifyNikeDialog() {
        // Built only on the first call; later calls reshow the same dialog, so the edit field
        // keeps the text typed last time.
        if (mDialog == null) {

            // 创建并设置dialog
            mDialog = new Dialog(this, MResource.getStyleId(this, "hd_dialog_account"));
            mDialog.setContentView(MResource.getLayoutId(this, "bf_layout_modify_nickname_dialog"));
            // 获取组件
            TextView cancelBtn = (TextView) mDialog.findViewById(MResource.getId(this, "cancel_btn"));
            final TextView confirmBtn = (TextView) mDialog.findViewById(MResource.getId(this, "confirm_btn"));
            final EditText nickeNameEt = (EditText) mDialog.findViewById(MResource.getId(this, "nicke_name_et"));

            // 取消按钮
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });


            // 为组件添加监听
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String nikeName = nickeNameEt.getText().toString();
                    // Empty input leaves the dialog open and sends nothing.
                    if (!TextUtils.isEmpty(nikeName)) {
                        updateNikeName(nikeName);
                        mDialog.dismiss();
                    }
                }
            });

            // 获取对话框所在的窗体
            Window dialogWindow = mDialog.getWindow();
            //获取屏幕宽、高用
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(dm);
            //获取对话框当前的参值
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // Width is the screen width minus 200 pixels; for example a 1080 pixel wide screen
            // gives an 880 pixel dialog.
            p.width = dm.widthPixels - 200; // 宽度
            dialogWindow.setAttributes(p);
        }
        mDialog.show();
    }

    /**
     * 修改昵称
     *
     * @param nikeName 待修改的名称
     */
    private void updateNikeName(final String nikeName) {
        SdkLoading.show(this);
        // The child's user_id is looked up through mPosition at call time.
        SdkContext.getInstance().addSubscription(UserApi.getInstance().updateNick(nikeName, UserManager.getInstance().mUser.child.get(mPosition).user_id), new BaseSubacriber<String>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                SdkLoading.dismiss();
                UI.showToast(EnterGameActivity.this, "修改失败" + e.getMessage());
            }

            @Override
            public void onNext(String s) {
                super.onNext(s);
                SdkLoading.dismiss();
                // The reply string is stored as the child's new nickname, then the adapter gets
                // the updated list.
                UserManager.getInstance().mUser.child.get(mPosition).nickname = s; // 修改用户数据
                mAdapter.setChildData(UserManager.getInstance().mUser.child); // 更新用户数据
                UI.showToast(EnterGameActivity.this, "修改成功");
            }
        });
    }


    /**
     * MAIN thread mode delivers events on the UI thread, so the dialog can be shown and the
     * activity finished from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        if (event != null) {
            switch (event.getCode()) {
                case 10001:
                    // Event data is cast to int; for both codes it is the sub-account row
                    // position.
                    mPosition = (int) event.getData();
                    setmodifyNikeDialog();
                    break;
                case 10002:
                    enterGame((int) event.getData());
                    break;
                default:
                    break;
            }
        }
    }
}
