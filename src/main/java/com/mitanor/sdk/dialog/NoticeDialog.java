/*
 * Shows a notice's title and content and remembers whether the user wants to see notices again.
 * Unlike most dialogs here, it builds its layout in the constructor, so the NoticeInfo must be
 * non-null when the dialog is constructed. Both close controls go through the overridden dismiss,
 * which is where the preference is saved.
 */
package com.mitanor.sdk.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanor.sdk.data.model.NoticeInfo;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.prefs.SdkPrefs;

public class NoticeDialog extends BaseDialog {

    private Context mContext;
    private TextView mNotice_content;
    private Button mColse;
    private CheckBox mNoHint;

    public NoticeDialog(@NonNull Context context, NoticeInfo noteInfo) {
        super(context);
        mContext = context;

        setContentView(MResource.getLayoutId(mContext, "bf_dialog_notice"));
        setTitle(noteInfo.getTitle());
        mNotice_content = findViewById(MResource.getId(mContext, "notice_content"));
        mNoHint = findViewById(MResource.getId(mContext, "no_hint"));
        mColse = findViewById(MResource.getId(mContext, "close_btn"));

        mNotice_content.setText(noteInfo.getContent());

        mColse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void setTitle(String mTitle) {

        TextView title = (TextView) findViewById(MResource.getId(mContext, "dialog_title"));
        title.setText(mTitle);

        ImageView close = (ImageView) findViewById(MResource.getId(mContext, "dialog_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoticeDialog.this.dismiss();
            }
        });
    }


    /**
     * Runs on every dismissal, whether from a close control or any other caller. A ticked no-hint
     * box stores false through SdkPrefs.setNoticeDialog, and an unticked one stores true.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        SdkPrefs.setNoticeDialog(!mNoHint.isChecked());
    }
}
