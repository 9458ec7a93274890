/*
 * Shows a gift card name and code and lets the user copy the code to the system clipboard. The
 * layout is inflated and the views are found in onCreate, so setGiftCard and setGiftName only take
 * effect once the dialog has been created. Calls made earlier find null fields and do nothing. The
 * copy button reads the code back from its TextView, so the text last set there is what gets
 * copied.
 */
package com.mitanor.sdk.dialog;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;

/**
 * 复制激活码dialog
 */
public class GiftCardCopyDialog extends BaseDialog {

    private Button btnCopy;
    private Context mContext;
    /**
     * Fetched on the first copy and reused for later ones.
     */
    private ClipboardManager clipboard;
    private TextView giftCard;
    private TextView giftName;

    public GiftCardCopyDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    private void initView() {
        setContentView(MResource.getLayoutId(mContext, "bf_layout_card_copy"));
        setTitle();
        giftName = (TextView) findViewById(MResource.getId(mContext, "hd_txt_name"));
        giftCard = (TextView) findViewById(MResource.getId(mContext, "hd_txt_card"));
        btnCopy = (Button) findViewById(MResource.getId(mContext, "hd_btn_copy"));

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty code is ignored, so there is no clipboard write and no toast.
                if (!TextUtils.isEmpty(giftCard.getText().toString())) {
                    copy(giftCard.getText().toString());
                }
            }
        });
    }

    private void setTitle() {

        TextView title = (TextView) findViewById(MResource.getId(mContext, "dialog_title"));
        title.setText("兑换码");

        ImageView close = (ImageView) findViewById(MResource.getId(mContext, "dialog_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiftCardCopyDialog.this.dismiss();
            }
        });
    }

    /**
     * ClipData and setPrimaryClip on this ClipboardManager need API level 11, hence the
     * annotation.
     */
    @TargetApi(11)
    public void copy(String string) {
        if (clipboard == null)
            clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Builds a plain-text clip labelled "card"; the label is only metadata, and the string
        // passed in is the content.
        ClipData clip = ClipData.newPlainText("card", string);
        clipboard.setPrimaryClip(clip);
        UI.showToast(mContext, "复制成功");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void setGiftCard(String card) {

        // Null until onCreate has run initView, and until then the card text is dropped.
        if (giftCard != null) {
            giftCard.setText(card);
        }
    }

    public void setGiftName(String name) {

        if (giftName != null) {
            giftName.setText(name);
        }
    }
}
