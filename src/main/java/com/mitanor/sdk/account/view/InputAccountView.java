/*
 * Password-recovery step where the user enters an account name or ID, and the server reports
 * whether that account has a bound phone. The name goes to UserApi.findPwdUser. On success it is
 * cached under FIND_PWD_USER_NAME. If the account has a bound phone, the FindPwdUser result is
 * also cached and the phone-code view opens; otherwise the no-security view opens. A
 * contact-support button opens the support page instead.
 */
package com.mitanor.sdk.account.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.SdkStatic;
import com.mitanor.sdk.account.DialogViewFactory;
import com.mitanor.sdk.account.SdkDialog;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.model.FindPwdUser;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.Intents;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.view.SdkView;

/**
 * 输入账号ID或者登录手机号码
 */
public class InputAccountView extends SdkView implements View.OnClickListener {

    private EditText et;

    public InputAccountView(SdkDialog dialog) {
        super(dialog);
        setContentView(MResource.getLayoutId(_context, "bf_layout_input_account"));
    }

    @Override
    public void bindView() {
        setTitle("找回密码");

        // Both buttons share onClick, which tells them apart by their resolved ids.
        setOnClickListener(this,
                MResource.getId(_context, "hd_btn_contact_kf"),
                MResource.getId(_context, "hd_btn_submit"));
    }

    @Override
    public void onClick(View view) {
        // Taps that UI.isFastClick flags are dropped before either action runs.
        if (!UI.isFastClick()){
            if (view.getId() == MResource.getId(_context, "hd_btn_contact_kf")) {
                SdkStatic.onEvent("forget_kf","找回密码——联系客服");
                SdkContext.getInstance().mActivity.startActivity(Intents.openLink("https://android.gamesdk.example/api/index.html"));
            } else if (view.getId() == MResource.getId(_context, "hd_btn_submit")) {
                SdkStatic.onEvent("forget_submit_account","找回密码——提交账号");
                findPwdUser();
            }
        }
    }

    private void findPwdUser() {
        String userName = getText(MResource.getId(_context,"hd_edit_phone_or_name"));
        // An empty or null field only shows a toast, and no request is sent.
        if (TextUtils.isEmpty(userName)) {
            showToast("请输入账号/ID");
        } else {
            showLoading();
            SdkContext.getInstance().addSubscription(UserApi.getInstance().findPwdUser(userName), new BaseSubacriber<FindPwdUser>() {
                @Override
                public void onError(Throwable e) {
                    // Loading is hidden on both the error and success paths. On error the view
                    // also shows the error.
                    super.onError(e);
                    InputAccountView.this.hideLoading();
                    InputAccountView.this.showError(e);
                }

                @Override
                public void onNext(FindPwdUser findPwdUser) {
                    super.onNext(findPwdUser);

                    InputAccountView.this.hideLoading();
                    // The name is stored before branching; InputPhoneCodeView reads it for its
                    // code and reset requests.
                    Cache.getInstance().store(Cache.Key.FIND_PWD_USER_NAME,userName);
                    if (findPwdUser.isBindPhone) {
                        // InputPhoneCodeView reads this in bindView to show the masked phone, so
                        // it must be cached before that view starts.
                        Cache.getInstance().store(Cache.Key.FIND_PWD_USER,findPwdUser);
                        InputAccountView.this.startView(DialogViewFactory.VIEW_ID_FORGOT_PASSWORD_INPUT_PHONECODE);
                    } else {
                        InputAccountView.this.startView(DialogViewFactory.VIEW_ID_FORGOT_PASSWORD_NO_ENCRYPTED);
                    }
                }
            });
        }
    }

    @Override
    public void onDestory() {
        super.onDestory();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
