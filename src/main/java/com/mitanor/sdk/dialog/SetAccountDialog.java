/*
 * Lets the user set an account name, sends it to the server, and on success updates and saves the
 * current user. The layout, the submit button and the close icon are all set up in the
 * constructor, so the dialog is ready before it is shown. Submitting reports an event through
 * SdkStatic and rejects empty input locally. Any other input is sent through UserApi.bindAccount
 * and SdkContext.addSubscription behind a loading indicator.
 */
package com.mitanor.sdk.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.SdkStatic;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.db.UserDb;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.Event;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.view.SdkLoading;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置账号
 */
public class SetAccountDialog extends BaseDialog {

    private Context mContext;
    private EditText mAccountEdit;
    private Button btnSubmit;

    public SetAccountDialog(Context context) {
        super(context);
        this.mContext = context;

        setContentView(MResource.getLayoutId(mContext,"bf_layout_set_account"));
        initView();
        setTitle();
    }

    private void initView(){
        btnSubmit = (Button) findViewById(MResource.getId(mContext,"hd_btn_submit"));
        // The account text comes from the view whose id name is hd_edit_nickname.
        mAccountEdit = (EditText) findViewById(MResource.getId(mContext,"hd_edit_nickname"));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is sent on every tap before validation, so empty submissions are
                // counted too.
                SdkStatic.onEvent("uc_name_button","修改按钮");
                setAccount();
            }
        });
    }

    private void setTitle(){
        TextView title = (TextView)findViewById(MResource.getId(mContext,"dialog_title"));
        title.setText("设置账号");

        ImageView close = (ImageView)findViewById(MResource.getId(mContext,"dialog_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAccountDialog.this.dismiss();
            }
        });
    }

    private void setAccount(){
        final String account = mAccountEdit.getText().toString();
        // Only an empty string is rejected locally, so whitespace-only text is sent as is.
        if(TextUtils.isEmpty(account) ){
            UI.showToast(mContext,"账户不能为空");
        }else{
            SdkLoading.show(mContext);
            SdkContext.getInstance().addSubscription(UserApi.getInstance().bindAccount(account), new BaseSubacriber<Void>() {
                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    SdkLoading.dismiss();
                    // The toast shows the error's own message, so its wording comes from whatever
                    // produced the Throwable. The dialog stays open for a retry.
                    UI.showToast(mContext, t.getMessage());
                }

                @Override
                public void onNext(Void aVoid) {
                    super.onNext(aVoid);
                    SdkLoading.dismiss();
                    // Sets both user and loginAlias to the new account before UserDb.save writes
                    // the user object, so the stored record matches the one in memory.
                    UserManager.getInstance().mUser.user = account;
                    UserManager.getInstance().mUser.loginAlias = account;
                    UserDb.save(UserManager.getInstance().mUser, false);

                    // Listeners get an Event with code 10006 only after the user has been saved.
                    Event setAccountSuc = new Event(10006);
                    EventBus.getDefault().post(setAccountSuc);

                    UI.showToast(mContext, "设置成功");
                    dismiss();
                }
            });
        }
    }
}
