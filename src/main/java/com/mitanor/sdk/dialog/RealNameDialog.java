/*
 * Collects a real name and an 18-character ID card number, sends them for verification, and
 * updates the logged-in user on success. onCreate inflates the layout and wires the submit button
 * to doRealName. doRealName reads both fields, validates them locally, and only then sends the
 * request through UserApi, registered with SdkContext.addSubscription. A loading indicator covers
 * the request and is dismissed on both outcomes. Success also stores the values on UserManager's
 * current user and posts an EventBus event before closing.
 */
package com.mitanor.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.Event;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.utils.Validate;
import com.mitanor.sdk.view.SdkLoading;

import org.greenrobot.eventbus.EventBus;

/**
 * 实名认证dialog
 */
public class RealNameDialog extends BaseDialog {

    private Context mContext;

    public RealNameDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    private void setTitle() {
        TextView title = findViewById(MResource.getId(mContext, "dialog_title"));
        title.setText("实名认证");

        ImageView close = findViewById(MResource.getId(mContext, "dialog_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RealNameDialog.this.dismiss();
            }
        });
    }

    /**
     * The edit fields are looked up on each call rather than cached, so this works only after
     * onCreate has set the content view.
     */
    protected void doRealName() {
        final EditText nameEditText = (EditText) findViewById(MResource.getId(mContext, "hd_edit_account_name"));
        final EditText idCardEditText = (EditText) findViewById(MResource.getId(mContext, "hd_edit_id_card"));
        final String name = nameEditText.getText().toString();
        final String idCard = idCardEditText.getText().toString();

        // Checks run in order and stop at the first failure, each with its own toast: empty name,
        // then empty ID, then a failed Validate.is18ByteIdCard check. For example, a filled name
        // with a blank ID shows only the ID prompt.
        if (TextUtils.isEmpty(name)) {
            UI.showToast(mContext, "请输入真实姓名");
        } else if (TextUtils.isEmpty(idCard)) {
            UI.showToast(mContext, "请输入身份证号码");
        } else if (!Validate.is18ByteIdCard(idCard)) {
            UI.showToast(mContext, "请输入正确的身份证号码");
        } else {
            SdkLoading.show(mContext);
            SdkContext.getInstance().addSubscription(UserApi.getInstance().checkRealName(name, idCard), new BaseSubacriber<Void>() {
                @Override
                public void onError(Throwable t) {
                    // The loading indicator is dismissed here too, so a failed request does not
                    // leave it on screen. The dialog stays open so the user can correct the
                    // details and resubmit.
                    super.onError(t);
                    SdkLoading.dismiss();
                    UI.showToast(mContext, "实名制认证失败,请确认信息后重试！");
                }

                @Override
                public void onNext(Void aVoid) {
                    super.onNext(aVoid);

                    SdkLoading.dismiss();
                    UI.showToast(mContext, "实名制认证成功！");
                    // Needs UserManager to hold a non-null current user at this point, because the
                    // verified values are written onto it directly.
                    UserManager.getInstance().mUser.name = name;
                    UserManager.getInstance().mUser.idCard = idCard;

                    // Subscribers on the default EventBus receive an Event with code 10003 after
                    // the user object has been updated.
                    Event realNameEvent = new Event(10003);
                    EventBus.getDefault().post(realNameEvent);

                    RealNameDialog.this.dismiss();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutId(mContext, "bf_layout_real_name"));
        Button btn = (Button) findViewById(MResource.getId(mContext, "submit"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRealName();
            }
        });
        setTitle();
    }
}
