/*
 * Password-reset step for accounts with a bound phone. It shows the bound number masked, sends a
 * verification SMS on request, and submits the code together with a new password. bindView must
 * run before any click, because it resolves every view id into the int fields and loads the
 * FindPwdUser and account name that InputAccountView cached. Both requests go through
 * SdkContext.addSubscription with a BaseSubacriber, and a successful reset returns to the normal
 * login view. A checkbox switches the new password between masked and plain text.
 */
package com.mitanor.sdk.account.view;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.account.DialogViewFactory;
import com.mitanor.sdk.account.SdkDialog;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.model.FindPwdUser;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.Countdown;
import com.mitanor.sdk.utils.Intents;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.utils.Validate;
import com.mitanor.sdk.view.SdkView;

/**
 * 输入短信验证码
 */
public class InputPhoneCodeView extends SdkView implements View.OnClickListener {

    private int hd_txt_encrypted_issue;
    private int hd_btn_submit;
    private int hd_btn_contact_kf;
    private int hd_btn_get_phone_code;
    private int hd_edit_code;
    private int hd_edit_new_password;
    private int hd_checkbox_see_new_pwd;

    private FindPwdUser findPwdUser;
    private String userName;

    public InputPhoneCodeView(SdkDialog dialog) {
        super(dialog);
        setContentView(MResource.getLayoutId(_context, "bf_layout_input_phone_code"));
    }

    @Override
    public void bindView() {

        setTitle("重置密码");

        hd_txt_encrypted_issue = MResource.getId(_context, "hd_txt_encrypted_issue");
        hd_btn_submit = MResource.getId(_context, "hd_btn_submit");
        hd_btn_contact_kf = MResource.getId(_context, "hd_btn_contact_kf");
        hd_btn_get_phone_code = MResource.getId(_context, "hd_btn_get_phone_code");
        hd_edit_code = MResource.getId(_context, "hd_edit_code");
        hd_edit_new_password = MResource.getId(_context, "hd_edit_new_password");
        hd_checkbox_see_new_pwd = MResource.getId(_context, "hd_checkbox_see_new_pwd");

        findPwdUser = (FindPwdUser) Cache.getInstance().get(Cache.Key.FIND_PWD_USER);
        userName = (String) Cache.getInstance().get(Cache.Key.FIND_PWD_USER_NAME);
        // Expects a FindPwdUser in the cache, which InputAccountView stores only for accounts with
        // a bound phone. Before display, the phone goes through Validate.replaceWithStar with 3
        // and 4.
        setText(hd_txt_encrypted_issue, "已绑定手机：" + Validate.replaceWithStar(findPwdUser.phone, 3, 4));

        setOnClickListener(this, hd_btn_submit, hd_btn_contact_kf, hd_btn_get_phone_code);

        ((CheckBox) getView(hd_checkbox_see_new_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                EditText editText = (EditText) getView(hd_edit_new_password);
                // Checked shows the password as plain text; unchecked masks it again.
                editText.setTransformationMethod(b ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                editText.postInvalidate();
                // After the transformation changes, the cursor is put back after the last
                // character, for example position 8 for an 8-character password.
                editText.setSelection(getText(hd_edit_new_password).length());
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Taps that UI.isFastClick flags are ignored for all three buttons.
        if (!UI.isFastClick()){
            if (view.getId() == hd_btn_submit) {
                findPwdPhone();
            } else if (view.getId() == hd_btn_contact_kf) {
                SdkContext.getInstance().mActivity.startActivity(Intents.openLink("https://android.gamesdk.example/api/index.html"));
            } else if (view.getId() == hd_btn_get_phone_code) {
                getCode();
            }
        }
    }


    @SuppressLint("CheckResult")
    private void getCode() {
        // The old code is cleared and the button countdown starts before the request, so the
        // countdown runs even when sending fails.
        setText(hd_edit_code,"");
        Countdown.start((Button) getView(hd_btn_get_phone_code));
        //focus
        ((EditText) getView(hd_edit_code)).requestFocus();
        showLoading();
        // The code is requested for the cached account name, not for a typed phone number.
        SdkContext.getInstance().addSubscription(UserApi.getInstance().findPwdCode(userName), new BaseSubacriber<Void>() {
            @Override
            public void onError(Throwable e) {
                // Only the loading state is hidden here; any error display is left to
                // BaseSubacriber.
                super.onError(e);
                hideLoading();
            }

            @Override
            public void onNext(Void o) {
                hideLoading();
                showToast("发送验证码成功");
            }
        });
    }

    private void findPwdPhone() {

        // The checks run in order, so only the first empty field is reported.
        if (TextUtils.isEmpty(getText(hd_edit_code)))
            showToast("请输入验证码");
        else if (TextUtils.isEmpty(getText(hd_edit_new_password)))
            showToast("请输入新密码");
        else {
            showLoading();
            // Sends the account name, the code and the new password as typed, with no length or
            // format check here.
            SdkContext.getInstance().addSubscription(UserApi.getInstance().findPwdEdit(userName,
                    getText(hd_edit_code), getText(hd_edit_new_password)), new BaseSubacriber<Void>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    hideLoading();
                }

                @Override
                public void onNext(Void o) {
                    hideLoading();
                    showToast("密码重置成功，请重新登录");
                    // Returns to normal login so the user signs in with the new password.
                    startView(DialogViewFactory.VIEW_ID_NORMAL_LOGIN);
                }
            });
        }
    }

}
