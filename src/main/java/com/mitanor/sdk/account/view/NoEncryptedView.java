/*
 * Recovery page for accounts without a bound phone. Its only action is a button that logs an event
 * and opens the support page.
 */
package com.mitanor.sdk.account.view;

import android.view.View;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.SdkStatic;
import com.mitanor.sdk.account.SdkDialog;
import com.mitanor.sdk.utils.Intents;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.view.SdkView;

public class NoEncryptedView extends SdkView{

    public NoEncryptedView(SdkDialog dialog) {
        super(dialog);
        setContentView(MResource.getLayoutId(_context, "bf_layout_no_encrypted"));
    }

    @Override
    public void bindView() {
        setTitle("找回密码");
        getView(MResource.getId(_context,"hd_btn_contact_kf")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkStatic.onEvent("forget_no_encrypt_kf","密码找回-无密保-客服");
                SdkContext.getInstance().mActivity.startActivity(Intents.openLink("https://android.gamesdk.example/api/index.html"));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides any keyboard left open by the previous input step.
        hideSoftInput();
    }
}
