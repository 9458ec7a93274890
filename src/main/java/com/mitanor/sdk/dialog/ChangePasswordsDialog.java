/*
 * Sets or changes the signed-in user's password. A flag read from the current user's tip selects
 * first-time setup or a change. Setup shows a warning, hides the old-password row and skips the
 * old-password check. A change requires the old password. Submitting sends the old and new
 * passwords through UserApi. On success it clears that flag, logs in again with the new password
 * and closes the dialog.
 */
package com.mitanor.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.SdkStatic;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.view.SdkLoading;

public class ChangePasswordsDialog extends BaseDialog {
    /**
     * True in first-time setup mode. It selects the title, which rows are visible, and whether an
     * empty old password is accepted.
     */
    boolean isFristPwd;
    /**
     * These fields hold resource ids looked up by name in initView, not view references. Each use
     * resolves the view again through findViewById.
     */
    int hd_checkbox_see_old_pwd;
    int hd_edit_sure_new_password;
    int hd_checkbox_see_new_pwd;
    int hd_edit_old_password;
    int hd_btn_submit;
    int hd_ll_old_pwd;
    int hd_txt_warn;
    private Context mContext;

    public ChangePasswordsDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutId(mContext, "bf_layout_change_passwords"));
        initView();
        setTitle();
    }

    private void initView() {
        // This dereferences the current user and its tip, so the dialog needs a signed-in user
        // before onCreate runs.
        isFristPwd = UserManager.getInstance().mUser.tip.repwd;
        hd_btn_submit = MResource.getId(mContext, "hd_btn_submit");
        hd_txt_warn = MResource.getId(mContext, "hd_txt_warn");
        hd_edit_old_password = MResource.getId(mContext, "hd_edit_old_password");
        hd_edit_sure_new_password = MResource.getId(mContext, "hd_edit_sure_new_password");
        hd_checkbox_see_old_pwd = MResource.getId(mContext, "hd_checkbox_see_old_pwd");
        hd_checkbox_see_new_pwd = MResource.getId(mContext, "hd_checkbox_see_new_pwd");
        hd_ll_old_pwd = MResource.getId(mContext, "hd_ll_old_pwd");
        getView(hd_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkStatic.onEvent("uc_password_button", "提交按钮");
                changePasswords();
            }
        });
        ((CheckBox) getView(hd_checkbox_see_old_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EditText password = (EditText) getView(hd_edit_old_password);
                // When the box is checked the text shows in plain form, otherwise it is masked.
                // The field is then redrawn and the cursor is placed at the end of the typed text.
                password.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                password.postInvalidate();
                password.setSelection(getText(hd_edit_old_password).length());
            }
        });
        ((CheckBox) getView(hd_checkbox_see_new_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EditText password = (EditText) getView(hd_edit_sure_new_password);
                password.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                password.postInvalidate();
                password.setSelection(getText(hd_edit_sure_new_password).length());
            }
        });
        // Setup shows the warning and hides the old-password row, and change mode does the
        // reverse. Both depend on the flag read above.
        getView(hd_txt_warn).setVisibility(isFristPwd ? View.VISIBLE : View.GONE);
        getView(hd_ll_old_pwd).setVisibility(isFristPwd ? View.GONE : View.VISIBLE);
    }

    private void changePasswords() {
        String oldpwd = getText(hd_edit_old_password);
        String suernewpwd = getText(hd_edit_sure_new_password);
        // An empty old password is rejected only in change mode. In setup mode an empty old
        // password is sent as it is.
        if (!isFristPwd && TextUtils.isEmpty(oldpwd)) {
            UI.showToast(mContext, "请输入旧密码");
        } else if (TextUtils.isEmpty(suernewpwd)) {
            UI.showToast(mContext, "请输入新密码");
        } else {
            // The loading overlay is dismissed in both onError and onNext, so it does not stay up
            // after either outcome.
            SdkLoading.show(mContext);
            SdkContext.getInstance().addSubscription(UserApi.getInstance().resetPassword(oldpwd, suernewpwd), new BaseSubacriber<Void>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    SdkLoading.dismiss();
                }

                @Override
                public void onNext(Void aVoid) {
                    super.onNext(aVoid);
                    SdkLoading.dismiss();
                    UI.showToast(mContext, "设置成功");
                    // The flag is cleared locally so a reopened dialog starts in change mode. The
                    // re-login then reads the new password from the field, which still holds it at
                    // this point.
                    UserManager.getInstance().mUser.tip.repwd = false;
                    loginUser();
                    ChangePasswordsDialog.this.dismiss();
                }
            });
        }
    }

    private void loginUser() {
        // The user id is turned into text with String.valueOf and used as the account name. The
        // password is the new password typed in the field, and the last two arguments are passed
        // as null.
        UserManager.getInstance().loginUser(String.valueOf(UserManager.getInstance().mUser.userId), getText(hd_edit_sure_new_password), null, null);
    }

    private View getView(int viewId) {
        return findViewById(viewId);
    }

    private String getText(int viewId) {
        // Returns null when the id resolves to no view or to a view that is not a TextView,
        // because instanceof is false for null. TextUtils.isEmpty treats that null as empty.
        if (!(getView(viewId) instanceof TextView)) {
            return null;
        }
        return ((TextView) getView(viewId)).getText().toString();
    }

    /**
     * The title depends on the setup flag. The close icon only dismisses the dialog, without
     * submitting.
     */
    private void setTitle() {
        ((TextView) findViewById(MResource.getId(mContext, "dialog_title"))).setText(isFristPwd ? "设置密码" : "修改密码");
        ((ImageView) findViewById(MResource.getId(mContext, "dialog_close"))).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
