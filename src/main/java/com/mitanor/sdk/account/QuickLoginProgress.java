/*
 * Shows a progress dialog that logs the first stored account back in as soon as it is built, and
 * shows which account it is using. If the refresh succeeds and the user has not switched, the
 * game-entry activity starts and the dialog closes. On failure the error goes to the SDK callback
 * and phone login opens. The change-account button sets isCancelLogin so that a late success is
 * ignored, clears the dialog history and opens normal or phone login, depending on the recorded
 * last login type.
 */
package com.mitanor.sdk.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.SdkStatic;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.data.model.User;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.utils.prefs.SdkFilePrefs;

import io.reactivex.functions.Consumer;

//进度条动画界面
public class QuickLoginProgress extends SdkDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnKeyListener, View.OnClickListener {

    private User user;
    /**
     * Only the change-account button sets this flag. The success callback checks it so that a
     * login finishing after the switch does not enter the game.
     */
    private boolean isCancelLogin = false;
    public QuickLoginProgress(Activity activity) {
        super(activity);

        setContentView(MResource.getLayoutId(activity, "bf_layout_quick_login"));
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);
        setOnKeyListener(this);

        user = UserManager.getInstance().getFirstUser();
        // The refresh starts before the account label is filled in, so the request is already
        // running while the view is set up.
        loginUser();
        TextView textView = (TextView)findViewById(MResource.getId(activity, "hd_txt_login_account"));
        // The label prefers the phone number, then the username, then the numeric user id as text.
        textView.setText(user.phone != null ? user.phone : user.user != null ? user.user : String.valueOf(user.userId));
        findViewById(MResource.getId(activity, "hd_btn_change_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps flagged by UI.isFastClick are dropped. The flag is set before the dialog
                // changes, so the pending login result cannot start the game.
                if (!UI.isFastClick()){
                    SdkStatic.onEvent("autologin_change","切换账号");
                    isCancelLogin = true;
                    DialogViewFactory.clearHistory(QuickLoginProgress.this);
                    changeLoginDialog();
                    dismiss();
                }
            }
        });

        SdkStatic.pageStart("autologin_index");
    }

    private void loginUser(){
        UserManager.getInstance().refreshLogin(user, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // Success is judged by UserManager.mUser being set, not by the callback's
                // argument.
                if (UserManager.getInstance().mUser != null && !isCancelLogin){
                    SdkContext.getInstance().startEnterGameActivity();
                    dismiss();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The error reaches the SDK callback as ERROR_UNKNOWN before phone login replaces
                // this dialog.
                showError(throwable);
                changeDialog(new WrapContentDialog(activity, DialogViewFactory.VIEW_ID_PHONE_LOGIN));
                dismiss();
            }
        });


    }

    /**
     * Opens normal login when the last account login is recorded as 1, otherwise phone login.
     */
    public void changeLoginDialog() {

        int viewId = DialogViewFactory.VIEW_ID_PHONE_LOGIN;
        if (SdkFilePrefs.getLastAccountLogin() == 1) {
            viewId = DialogViewFactory.VIEW_ID_NORMAL_LOGIN;
        }
        changeDialog(new WrapContentDialog(activity, viewId));
    }
    @Override
    public void startView(int viewId) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Pairs with the pageStart call in the constructor.
        SdkStatic.pageEnd("autologin_index");
    }
}
