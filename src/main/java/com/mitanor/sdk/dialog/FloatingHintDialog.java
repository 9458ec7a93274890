/*
 * Shows a prompt before the floating ball is hidden, with a cancel button, a hide button and a
 * do-not-show-again checkbox. The views are found and wired in onCreate, so nothing touches the
 * layout until the dialog is first shown. Hiding goes through the shared SdkContext singleton. The
 * checkbox writes to SdkPrefs on every click, not when the dialog closes.
 */
package com.mitanor.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.prefs.SdkPrefs;

/**
 * 关闭浮标提示
 */
public class FloatingHintDialog extends BaseDialog {

    private Context mContext;
    private TextView cancelBtn;
    private TextView hiddenBtn;
    private CheckBox noHint;

    public FloatingHintDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    private void initView() {
        setContentView(MResource.getLayoutId(mContext, "bf_dialog_floating_hint"));
        noHint = findViewById(MResource.getId(mContext, "no_hint"));
        cancelBtn = findViewById(MResource.getId(mContext, "cancel_btn"));
        hiddenBtn = findViewById(MResource.getId(mContext, "hidden_btn"));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        hiddenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the floating ball first, then calls addSensorHelpr on the same singleton,
                // and only then closes the dialog.
                SdkContext.getInstance().mFloatballManager.hide();
                SdkContext.getInstance().addSensorHelpr();
                dismiss();
            }
        });
        noHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored flag is the inverse of the box: ticking it saves false and unticking
                // saves true, and each click overwrites the previous value.
                SdkPrefs.setFloatingDilaog(!noHint.isChecked());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
