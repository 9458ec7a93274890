/*
 * Shows the quick-registration page inside the SDK dialog. The constructor inflates the layout,
 * then bindView resolves view and drawable ids by name at runtime and wires the listeners. A click
 * on the quick-login id validates the password and hands it to UserManager with the inherited
 * success and error callbacks. The password row swaps its underline drawable on focus, and the
 * checkbox switches the field between plain and masked text.
 */
package com.mitanor.sdk.account.view;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.mitanor.sdk.SdkStatic;
import com.mitanor.sdk.account.SdkDialog;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.utils.Validate;
import com.mitanor.sdk.view.SdkView;

/**
 * @desc: 注册页面
 */
public class RegisterView extends SdkView implements View.OnClickListener{

    /**
     * Drawable ids for the password row underline, resolved in bindView; the focus listener picks
     * one of the two on each focus change.
     */
    private int hd_edit_line_normal;
    private int hd_edit_line_press;

    /**
     * View ids resolved by name in bindView; onClick and the listeners compare against them, so
     * they only hold real ids once bindView has run.
     */
    int hd_btn_back_login;
    int hd_btn_register_and_accept;
    int hd_btn_quick_login;
    int hd_checkbox_see_pwd;
    int hd_edit_pwd;
    int hd_ll_pwd;
    public RegisterView(SdkDialog sdkDialog) {
        super(sdkDialog);
        setContentView(MResource.getLayoutId(_context, "bf_layout_registered"));
    }

    @Override
    public void bindView() {
        hd_btn_quick_login = MResource.getId(_context, "hd_btn_quick_login");
        hd_btn_back_login = MResource.getId(_context, "hd_btn_back_login");
        hd_btn_register_and_accept = MResource.getId(_context, "hd_btn_register_and_accept");
        hd_edit_pwd = MResource.getId(_context, "hd_edit_pwd");
        hd_ll_pwd = MResource.getId(_context, "hd_ll_pwd");
        hd_checkbox_see_pwd = MResource.getId(_context, "hd_checkbox_see_pwd");

        hd_edit_line_normal = MResource.getDrawableId(_context, "bf_edit_line_normal");
        hd_edit_line_press = MResource.getDrawableId(_context, "bf_edit_line_press");

        setTitle("快速注册");
        // Only these three ids get this class as click listener; the password field and checkbox
        // get their own listeners below.
        setOnClickListener(this, hd_btn_quick_login, hd_btn_back_login,hd_btn_register_and_accept);

        getView(hd_edit_pwd).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On focus, a field still holding the fixed run of asterisks is cleared and
                    // the see-password checkbox is made visible; once the text differs, later
                    // focus changes leave the content alone.
                    if ("****************".equals(getText(hd_edit_pwd))) {
                        setText(hd_edit_pwd, "");
                        setVisibility(View.VISIBLE, hd_checkbox_see_pwd);
                    }
                }
                // Runs on every focus change, gained or lost, so the underline always follows the
                // current focus state.
                setBackground(hd_ll_pwd, hasFocus ? hd_edit_line_press : hd_edit_line_normal);
            }
        });

        ((CheckBox) getView(hd_checkbox_see_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                EditText et = (EditText) getView(hd_edit_pwd);
                // Checked shows the password as plain text, unchecked masks it again.
                et.setTransformationMethod(b ?
                        HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
                et.postInvalidate();
                // Puts the cursor after the last character so typing continues at the end after
                // the display switch.
                et.setSelection(getText(hd_edit_pwd).length());
            }
        });
    }

    /**快速注册用户 */
    private void regUser() {
        String mPwd = getText(hd_edit_pwd);
        // Empty input is reported before the format check, so the user sees which rule failed; per
        // the toast, the format check expects 6 to 16 characters.
        if (TextUtils.isEmpty(mPwd)) {
            showToast("请输入密码！");
        } else if (!Validate.isValidatePassword(mPwd)) {
            showToast("密码格式不正确！请输入6到16位长度的密码");
        } else {
            // Loading is shown only when the request is actually sent; invalid input never reaches
            // UserManager.
            showLoading();
            UserManager.getInstance().regQuickUser(mPwd, onLoginSuccess, onLoginError);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestory() {
        super.onDestory();
        // Hides the soft keyboard after the base teardown so it does not stay open over the next
        // view.
        hideSoftInput();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any id is compared, so a burst of taps does not
        // start several registrations.
        if(UI.isFastClick()){
            return;
        }
        int id = v.getId();
        // This branch logs the start event and runs regUser, although the id name says quick
        // login.
        if (id == hd_btn_quick_login) {
            SdkStatic.onEvent("login_reg_start", "立即注册");
            regUser();
        } else if (id == hd_btn_back_login) {
            SdkStatic.onEvent("login_reg_back", "返回登录");
            onBackPressed();
        } else if (id == hd_btn_register_and_accept) {
        }
    }
}
