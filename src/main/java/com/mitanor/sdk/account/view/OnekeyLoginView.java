/*
 * Runs the one-tap login screen, which has three actions. It can make a quick registration through
 * UserManager.regQuickUser, move to the phone-login dialog, or open the registration agreement
 * link from the cached Config. bindView resolves the button ids by name, and onClick compares the
 * tapped view against them.
 */
package com.mitanor.sdk.account.view;

import android.view.View;

import com.mitanor.sdk.SdkStatic;
import com.mitanor.sdk.account.DialogViewFactory;
import com.mitanor.sdk.account.SdkDialog;
import com.mitanor.sdk.account.WrapContentDialog;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.utils.Intents;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.view.SdkView;

import io.reactivex.functions.Consumer;

//一键登录View
public class OnekeyLoginView extends SdkView implements View.OnClickListener {
    int hd_txt_other_login;
    int hd_btn_one_key_login;
    int hd_btn_register_and_accept;

    public OnekeyLoginView(SdkDialog dialog) {
        super(dialog);
        setContentView(MResource.getLayoutId(_context, "bf_layout_one_key_login"));
    }

    @Override
    public void bindView() {
        hd_txt_other_login = MResource.getId(_context, "hd_txt_other_login");
        hd_btn_one_key_login = MResource.getId(_context, "hd_btn_one_key_login");
        hd_btn_register_and_accept = MResource.getId(_context, "hd_btn_register_and_accept");
        setTitle("一键登录");
        setOnClickListener(OnekeyLoginView.this, hd_txt_other_login, hd_btn_one_key_login, hd_btn_register_and_accept);
    }

    @Override
    public void onClick(View v) {
        if (UI.isFastClick()) {
            return;
        }
        if (v.getId() == hd_txt_other_login) {
            // Dialog history is cleared first. A new WrapContentDialog on the phone-login view is
            // then passed to changeDialog before this dialog is dismissed.
            DialogViewFactory.clearHistory(_dialog);
            changeDialog(new WrapContentDialog(_dialog.activity, DialogViewFactory.VIEW_ID_PHONE_LOGIN));
            _dialog.dismiss();
            SdkStatic.onEvent("oneclick_other", "其他方式登陆");
        } else if (v.getId() == hd_btn_one_key_login) {
            showLoading();
            // Success goes to the shared onLoginSuccess; the first argument is an empty string.
            UserManager.getInstance().regQuickUser("", onLoginSuccess, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Every failure is shown and the loading closes; a new tap tries again.
                    showError(throwable);
                    hideLoading();
                }
            });
            SdkStatic.onEvent("oneclick_register", "匿名注册");
        } else if (v.getId() == hd_btn_register_and_accept) {
            //注册并同意
            Config config = Cache.getInstance().get(Cache.Key.CONFIG);
            _dialog.activity.startActivity(Intents.openLink(config.urls.regProtoal.url));
        }
    }
}
