/*
 * A two-button warning dialog whose title, message, button labels and button actions are filled in
 * by chained setters. The constructor inflates the layout and resolves all four view ids once, so
 * any setter can be called right after construction. Each setter returns this for chaining.
 * Touching outside the dialog does not dismiss it, and the dialog registers itself as its own
 * cancel and key listener.
 */
package com.mitanor.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.utils.MResource;

public class SdkWarnDialog extends BaseDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnKeyListener {

    /**
     * Resource ids are resolved from names through MResource in the constructor and reused by
     * every setter.
     */
    private int hd_btn_warn_left;
    private int hd_btn_warn_right;
    private int hd_warn_txt;
    private int hd_warn_title;

    public SdkWarnDialog(Context context) {
        super(context);
        setContentView(MResource.getLayoutId(context, "bf_layout_warn"));
        hd_btn_warn_left = MResource.getId(context, "hd_btn_warn_left");
        hd_btn_warn_right = MResource.getId(context, "hd_btn_warn_right");
        hd_warn_txt = MResource.getId(context, "hd_warn_txt");
        hd_warn_title = MResource.getId(context, "hd_warn_title");

        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);
        setOnKeyListener(this);
    }

    /**
     * Clears the current user, reports a logout with false through the SdkContext callback,
     * dismisses this dialog and then finishes the SDK's stored activity, in that order.
     */
    private void exit() {
        UserManager.getInstance().mUser = null;
        SdkContext.getInstance().callback.onLogout(false);
        dismiss();
        SdkContext.getInstance().mActivity.finish();
    }

    /**
     * Cancelling runs no extra work here beyond the default close.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Returning false leaves the key event unconsumed, so default handling such as back-to-cancel
     * still applies.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 置左侧button
     */
    public SdkWarnDialog setBtnLeft(String str, View.OnClickListener onClickListener) {
        ((Button) findViewById(hd_btn_warn_left)).setText(str);
        // The same button is looked up twice, once to set its label and once to attach the
        // listener.
        findViewById(hd_btn_warn_left).setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 置右侧按钮
     */
    public SdkWarnDialog setBtnRight(String str, View.OnClickListener onClickListener) {
        ((Button) findViewById(hd_btn_warn_right)).setText(str);
        findViewById(hd_btn_warn_right).setOnClickListener(onClickListener);
        return this;
    }

    public SdkWarnDialog setHtmlWarn(String warn) {
        // The string is parsed as HTML, so tags become styling, and the caller must escape any
        // reserved characters meant as literal text.
        Spanned text = Html.fromHtml(warn);
        ((TextView) findViewById(hd_warn_txt)).setText(text);
        return this;
    }

    /**
     * 置标题栏文字
     */
    public SdkWarnDialog setTitle(SpannableString txt) {
        ((TextView) findViewById(hd_warn_title)).setText(txt);
        return this;
    }

    /**
     * 置标题栏文字
     */
    public SdkWarnDialog setTitle(String txt) {
        ((TextView) findViewById(hd_warn_title)).setText(txt);
        return this;
    }

    /**
     * 置警告文字
     */
    public SdkWarnDialog setWarn(SpannableString txt) {
        ((TextView) findViewById(hd_warn_txt)).setText(txt);
        return this;
    }

    /**
     * 置警告文字
     */
    public SdkWarnDialog setWarn(String txt) {
        ((TextView) findViewById(hd_warn_txt)).setText(txt);
        return this;
    }
}
