/*
 * Runs the phone-number and SMS-code login screen. getCode asks UserManager for a code and starts
 * a button countdown, and login sends the phone and code to phoneLogin. A saved-user popup filled
 * from localPhoneUsers can put a sixteen-asterisk mask in the code field, shown as dots. With that
 * mask in place, login uses refreshLogin on the picked user. Phone edits and focusing the code
 * field both clear the mask. The get-code button is enabled only while the phone text passes
 * Validate.isPhone.
 */
package com.mitanor.sdk.account.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mitanor.sdk.SdkStatic;
import com.mitanor.sdk.account.DialogViewFactory;
import com.mitanor.sdk.account.SdkDialog;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.data.model.User;
import com.mitanor.sdk.utils.Countdown;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.utils.Validate;
import com.mitanor.sdk.view.SdkView;
import com.mitanor.sdk.view.UserListPopup;

import io.reactivex.functions.Consumer;

//手机登录View
public class PhoneLoginView extends SdkView implements View.OnClickListener {
    /**
     * Resource ids resolved by name in bindView; they are only valid once bindView has run.
     */
    int hd_btn_phone_login;
    int hd_btn_phone_register;
    int hd_btn_other_login;
    int hd_btn_get_phone_dode;
    int hd_edit_code;
    int hd_ll_edit_phone;
    int hd_ll_code;
    int hd_edit_line_press;
    int hd_edit_line_normal;
    int hd_edit_phone;
    int hd_btn_other_wx;
    int hd_account_login_btn_userlist;
    private UserListPopup popupUserList;
    /**
     * Saved user last picked from the popup. login uses it only while the code field still holds
     * the mask.
     */
    private User selectUser;

    public PhoneLoginView(SdkDialog dialog) {
        super(dialog);
        setContentView(MResource.getLayoutId(_context, "bf_layout_phone_login"));
    }

    //获取短信验证码
    private void getCode() {
        // Clearing the code field first also removes any saved-user mask. After a code is fetched,
        // login therefore goes through phoneLogin unless a user is picked again.
        setText(hd_edit_code, "");
        ((EditText) getView(hd_edit_code)).requestFocus();
        String phone = getText(hd_edit_phone);
        if (TextUtils.isEmpty(phone)) {
            showToast("手机号不能为空！");
        } else {
            // The countdown starts before the request is sent, whatever the outcome. A failed
            // request is handled by the shared onLoginError.
            Countdown.start(((Button) getView(hd_btn_get_phone_dode)));
            showLoading();
            UserManager.getInstance().getPhoneCode(phone, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    hideLoading();
                    showToast("发送验证码成功");
                }
            }, onLoginError);
        }
    }


    private void login() {
        String phone = getText(hd_edit_phone);
        String code = getText(hd_edit_code);
        // Validate.isPhone runs first, so an empty or badly formed number gets the phone toast.
        // The empty-field toast is reached only with a valid number and an empty code.
        if (!Validate.isPhone(phone)) {
            showToast("请输入正确的手机号！");
        } else if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            showToast("手机号或验证码不能为空！");
        } else {
            showLoading();
            // Only the mask with a non-null selectUser goes to refreshLogin. The alias written
            // into the phone field must still pass isPhone to reach this point.
            if ("****************".equals(code) && selectUser != null) {
                //用户选择登录
                UserManager.getInstance().refreshLogin(selectUser, onLoginSuccess, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure the mask is cleared, so the next try needs a real code.
                        setText(hd_edit_code, "");
                        showError(throwable);
                        hideLoading();
                    }
                });
            } else {
                UserManager.getInstance().phoneLogin(phone, code, onLoginSuccess, onLoginError);
            }
        }
    }

    @Override
    public void bindView() {
        // History is cleared every time this view binds, before any ids are resolved.
        DialogViewFactory.clearHistory(_dialog);
        setTitle("手机登录");
        hd_btn_phone_login = MResource.getId(_context, "hd_btn_phone_login");
        hd_btn_phone_register = MResource.getId(_context, "hd_btn_phone_register");
        hd_btn_other_login = MResource.getId(_context, "hd_btn_other_login");
        hd_btn_get_phone_dode = MResource.getId(_context, "hd_btn_get_phone_dode");
        hd_edit_code = MResource.getId(_context, "hd_edit_code");
        hd_ll_edit_phone = MResource.getId(_context, "hd_ll_edit_phone");
        hd_edit_phone = MResource.getId(_context, "hd_edit_phone");
        hd_ll_code = MResource.getId(_context, "hd_ll_code");
        hd_account_login_btn_userlist = MResource.getId(_context, "hd_account_login_btn_userlist");
        hd_btn_other_wx = MResource.getId(_context, "hd_btn_other_wx");
        hd_edit_line_press = MResource.getDrawableId(_context, "bf_edit_line_press");
        hd_edit_line_normal = MResource.getDrawableId(_context, "bf_edit_line_normal");
        setOnClickListener(this, hd_btn_phone_login, hd_btn_phone_register, hd_btn_other_login, hd_btn_get_phone_dode,
                hd_btn_other_wx);
        getView(hd_edit_code).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When the code field gains focus while holding the mask, the mask is wiped
                    // and the field switches to plain text. This undoes the dot display set when a
                    // user was picked.
                    if ("****************".equals(getText(hd_edit_code))) {
                        setText(hd_edit_code, "");
                        EditText etPwd = (EditText) getView(hd_edit_code);
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        etPwd.postInvalidate();
                    }
                }
                setBackground(hd_ll_code, hasFocus ? hd_edit_line_press : hd_edit_line_normal);
            }
        });
        getView(hd_edit_phone).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setBackground(hd_ll_edit_phone, hasFocus ? hd_edit_line_press : hd_edit_line_normal);
            }
        });
        ((EditText) getView(hd_edit_phone)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Checked after each edit, so the button's enabled state follows the current phone
                // text.
                getView(hd_btn_get_phone_dode).setEnabled(Validate.isPhone(s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every phone edit empties the code, which also drops the mask.
                setText(hd_edit_code, "");
            }
        });
        //选择用户扩展框
        //初始化数据
        UserManager.getInstance().refreshLocalUser();

        popupUserList = new UserListPopup(((CheckBox) getView(hd_account_login_btn_userlist)), new UserListPopup.OnItemClickListener() {
            @Override
            public void onItemClick(User user) {
                selectUser = user;
                // Writing the phone text fires the watcher that empties the code, so the mask is
                // written after it. Focus leaves the code field first, so entering it again wipes
                // the mask.
                setText(hd_edit_phone, user == null ? "" : user.loginAlias);
                ((EditText) getView(hd_edit_code)).clearFocus();
                ((EditText) getView(hd_edit_phone)).requestFocus();
                setText(hd_edit_code, user == null ? "" : TextUtils.isEmpty(user.token) ? "" : "****************");
                EditText etPwd = (EditText) getView(hd_edit_code);
                // Dot display hides the mask, and it stays in force until the focus listener
                // switches the field back to plain text.
                etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                etPwd.postInvalidate();
            }
        }, true);
        // 更新弹出框中通用列表
        popupUserList.updateUserList(UserManager.getInstance().localPhoneUsers);
        popupUserList.checkUserList(true);
    }

    @Override
    public void onClick(View v) {
        if (UI.isFastClick()) {
            return;
        }
        int id = v.getId();
        // Each branch logs an SdkStatic event; the wx branch does only that.
        if (id == hd_btn_get_phone_dode) {
            getCode();
            SdkStatic.onEvent("login_phone_key", "获取验证码");
        } else if (id == hd_btn_phone_login) {//登录
            SdkStatic.onEvent("login_phone_start", "开始游戏");
            login();
        } else if (id == hd_btn_phone_register) {
            SdkStatic.onEvent("login_phone_reg", "快速注册");
            startView(DialogViewFactory.VIEW_ID_REGISTER);
        } else if (id == hd_btn_other_login) {
            SdkStatic.onEvent("login_phone_other", "其他登陆");
            startView(DialogViewFactory.VIEW_ID_NORMAL_LOGIN);
        } else if (id == hd_btn_other_wx) {
            SdkStatic.onEvent("login_account_other", "微信登陆");
        }
    }
}
