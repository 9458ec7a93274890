/*
 * Runs the account-and-password login screen inside an SdkDialog. bindView resolves every view and
 * drawable id by name through MResource, wires the click, focus and text listeners, and fills a
 * saved-user popup from UserManager.localAccountUsers. Picking a saved user that has a token puts
 * a sixteen-asterisk mask in the password field and keeps the user in selectUser. login() then
 * sends that user to refreshLogin instead of loginUser. The mask only lasts while the account text
 * is left alone and the password field is not entered again, because the text watcher and the
 * focus listener both clear it.
 */
package com.mitanor.sdk.account.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.mitanor.sdk.SdkStatic;
import com.mitanor.sdk.account.DialogViewFactory;
import com.mitanor.sdk.account.SdkDialog;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.data.model.User;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.view.SdkView;
import com.mitanor.sdk.view.UserListPopup;

import io.reactivex.functions.Consumer;

//普通账号登录View
public class NormalLoginView extends SdkView implements View.OnClickListener {
    /**
     * Resource ids resolved by name in bindView; every getView, setText and click comparison reads
     * them, so bindView must run before any listener or login call.
     */
    private int hd_btn_normal_login, hd_btn_other_login, hd_btn_forget_pwd,
            hd_btn_normal_register, hd_btn_other_wx;
    private int hd_checkbox_see_pwd;
    private int hd_ll_code, hd_edit_pwd, hd_edit_phone_or_name, hd_ll_edit_phone;
    private int hd_edit_line_press, hd_edit_line_normal;
    private int hd_account_login_btn_userlist;
    private UserListPopup popupUserList;
    /**
     * Saved user last picked from the popup. login uses it only while the password field still
     * holds the mask. It becomes null when the popup reports a null user.
     */
    private User selectUser;

    public NormalLoginView(SdkDialog dialog) {
        super(dialog);
        setContentView(MResource.getLayoutId(_context, "bf_layout_normal_login"));
    }

    @Override
    public void bindView() {
        setTitle("账号登录");
        hd_btn_normal_login = MResource.getId(_context, "hd_btn_normal_login");
        hd_btn_other_login = MResource.getId(_context, "hd_btn_other_login");
        hd_btn_forget_pwd = MResource.getId(_context, "hd_btn_forget_pwd");
        hd_btn_normal_register = MResource.getId(_context, "hd_btn_normal_register");
        hd_checkbox_see_pwd = MResource.getId(_context, "hd_checkbox_see_pwd");
        hd_edit_pwd = MResource.getId(_context, "hd_edit_pwd");
        hd_ll_code = MResource.getId(_context, "hd_ll_code");
        hd_edit_phone_or_name = MResource.getId(_context, "hd_edit_phone_or_name");
        hd_ll_edit_phone = MResource.getId(_context, "hd_ll_edit_phone");
        hd_account_login_btn_userlist = MResource.getId(_context, "hd_account_login_btn_userlist");
        hd_btn_other_wx = MResource.getId(_context, "hd_btn_other_wx");
        // These two drawables are swapped as the underline background of each input row when its
        // field gains or loses focus.
        hd_edit_line_normal = MResource.getDrawableId(_context, "bf_edit_line_normal");
        hd_edit_line_press = MResource.getDrawableId(_context, "bf_edit_line_press");
        setOnClickListener(this, hd_btn_normal_login, hd_btn_other_login,
                hd_btn_forget_pwd, hd_btn_normal_register, hd_btn_other_wx);
        //显示/隐藏密码
        ((CheckBox) getView(hd_checkbox_see_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EditText etPwd = (EditText) getView(hd_edit_pwd);
                etPwd.setTransformationMethod(isChecked ?
                        HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
                etPwd.postInvalidate();
                // Puts the cursor after the last character once the display mode has changed.
                etPwd.setSelection(getText(hd_edit_pwd).length());
            }
        });
        getView(hd_edit_pwd).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // If the field gains focus while it still shows the saved-user mask, the mask
                    // is wiped so typing starts from empty. The reveal checkbox, hidden while the
                    // mask shows, comes back.
                    if ("****************".equals(getText(hd_edit_pwd))) {
                        setText(hd_edit_pwd, "");
                        setVisibility(View.VISIBLE, hd_checkbox_see_pwd);
                    }
                }
                setBackground(hd_ll_code, hasFocus ? hd_edit_line_press : hd_edit_line_normal);
            }
        });
        getView(hd_edit_phone_or_name).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setBackground(hd_ll_edit_phone, hasFocus ? hd_edit_line_press : hd_edit_line_normal);
            }
        });

        //选择用户扩展框
        //初始化数据
        UserManager.getInstance().refreshLocalUser();
        popupUserList = new UserListPopup((CheckBox) getView(hd_account_login_btn_userlist), new UserListPopup.OnItemClickListener() {
            @Override
            // 选中用户信息回调
            public void onItemClick(User user) {
                selectUser = user;
                // Order matters here. Writing the account text fires the watcher below, which
                // empties the password, so the mask has to be written after it. Example: a user
                // with a token leaves its alias in the account field and sixteen asterisks in the
                // password. A null user, or one with an empty token, leaves the password empty.
                setText(hd_edit_phone_or_name, user == null ? "" : user.loginAlias);
                ((EditText) getView(hd_edit_pwd)).clearFocus();
                ((EditText) getView(hd_edit_phone_or_name)).requestFocus();
                // Focus leaves the password field before the mask is written. The next tap into
                // that field then counts as gaining focus and wipes the mask, instead of appending
                // to it.
                setText(hd_edit_pwd, user == null ? "" : TextUtils.isEmpty(user.token) ? "" : "****************");
                ((CheckBox) getView(hd_checkbox_see_pwd)).setChecked(false);
                // Unchecked, and hidden while the mask shows, so the mask shows as dots and cannot
                // be revealed as plain text.
                setVisibility(user == null || TextUtils.isEmpty(user.token) ? View.VISIBLE : View.GONE, hd_checkbox_see_pwd);
            }
        }, false);
        // 更新弹出框中通用列表
        popupUserList.updateUserList(UserManager.getInstance().localAccountUsers);
        popupUserList.checkUserList(true);
        ((EditText) getView(hd_edit_phone_or_name)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit of the account text empties the password, which also drops a saved-user
                // mask, so login falls back to loginUser.
                setText(hd_edit_pwd, "");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Checks run in this order: empty account, empty password, then length under 6. Each failure
     * shows a toast and stops. Example: "abc12" has length 5 and is rejected, while the
     * 16-character mask passes. Only the mask together with a non-null selectUser goes to
     * refreshLogin; any other password goes to loginUser with the account text.
     */
    public void login() {
        String account = getText(hd_edit_phone_or_name);
        String password = getText(hd_edit_pwd);
        if (TextUtils.isEmpty(account)) {
            showToast("请输入ID/账号/手机号");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else if (password.length() < 6) {
            showToast("密码格式不正确，请输入6~16位字母、数字或组合");
        } else {
            showLoading();
            if ("****************".equals(password) && selectUser != null) {
                //用户选择登录
                UserManager.getInstance().refreshLogin(selectUser, onLoginSuccess, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On refresh failure the mask is cleared, so the next attempt needs a
                        // typed password and goes through loginUser.
                        setText(hd_edit_pwd, "");
                        showError(throwable);
                        hideLoading();
                    }
                });
            } else {
                UserManager.getInstance().loginUser(account, password, onLoginSuccess, onLoginError);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap is dropped when UI.isFastClick reports a fast click, before any event is logged.
        if (UI.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == hd_btn_normal_login) {//登录
            SdkStatic.onEvent("login_account_start", "开始游戏");
            login();
        } else if (id == hd_btn_other_login) {
            SdkStatic.onEvent("login_account_other", "手机登陆");
            startView(DialogViewFactory.VIEW_ID_PHONE_LOGIN);
        } else if (id == hd_btn_forget_pwd) {
            SdkStatic.onEvent("login_account_forget", "忘记密码");
            startView(DialogViewFactory.VIEW_ID_FORGOT_PASSWORD_SET_ACCOUNT);
        } else if (id == hd_btn_normal_register) {
            SdkStatic.onEvent("login_account_reg", "快速注册");
            startView(DialogViewFactory.VIEW_ID_REGISTER);
        } else if (id == hd_btn_other_wx) {
            // This branch logs the event and does nothing more.
            SdkStatic.onEvent("login_account_other", "微信登陆");
        }
    }
}
