/*
 * Base class for the SDK's account dialogs. It gives them a shared theme, back handling routed
 * through DialogViewFactory and a close lock. While disableClose is set, back presses and dismiss
 * both do nothing, so the dialog stays until enableClose. Each dismiss cancels pending UserManager
 * requests and clears the DialogViewFactory history, except when changeDialog moves to another
 * dialog; then the history is kept once. It also hides the keyboard, drops the host window's
 * brightness override and passes errors to the SDK callback.
 */
package com.mitanor.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.mitanor.sdk.SdkCallback;
import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.utils.MResource;

public abstract class SdkDialog extends Dialog implements DialogInterface.OnDismissListener {


    public Activity activity;
    public int i = 0;

    /**
     * This flag is true only between a changeDialog call and the onDismiss that call causes.
     */
    public boolean changeDialog = false;
    public boolean disableClose = false;

    public abstract void startView(int viewId);

    public SdkDialog(Activity activity) {

        super(activity, MResource.getStyleId(activity, "hd_dialog_account"));
        this.activity = activity;
        setOnDismissListener(this);
    }

    @Override
    public void onBackPressed() {
        // When DialogViewFactory.onBackPressed returns false, the default Dialog back handling
        // runs, which cancels the dialog if it is cancelable.
        if (!disableClose) {
            colseKeyboard();
            boolean result = DialogViewFactory.onBackPressed(this);
            if (!result) {
                super.onBackPressed();
            }
        }
    }

    public void disableClose() {
        this.disableClose = true;
    }

    public void enableClose() {
        disableClose = false;
    }

    @Override
    public void dismiss() {
        // changeDialog and the subclasses all close through here, so while close is disabled there
        // is no dismiss and onDismiss never runs.
        if (!disableClose) {
            super.dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and when it opens the window pans instead of resizing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * This runs on every dismiss, including the one changeDialog triggers.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

// 取消进行中的网络请求
        UserManager.getInstance().httpCancel();
// 切换对话框时不清除历史页面跳转
        if (changeDialog)
            changeDialog = false;
        else
            DialogViewFactory.clearHistory(this);
    }

    public void colseKeyboard() {

        // Does nothing when the SDK has no current activity. The window token comes from this
        // dialog, so only the keyboard attached to this dialog is hidden.
        if (SdkContext.getInstance().mActivity != null) {
            InputMethodManager imm = (InputMethodManager) SdkContext.getInstance().mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public void changeDialog(SdkDialog target) {

        // The flag must be set before dismiss so onDismiss keeps the history. onDismiss resets it,
        // so a later plain dismiss clears history again. While close is disabled no dismiss
        // comes, so the flag stays unset.
        changeDialog = !disableClose;
        dismiss();
        target.show();
    }

    /**
     * Unlike changeDialog, this keeps this dialog open beneath the target and leaves the history
     * alone.
     */
    public void openDialog(SdkDialog target) {

        target.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any touch on the dialog drops a brightness override set on the host activity's window.
        if (getLightness() != -1) {

            setLightness(-1);
        }

        return super.onTouchEvent(event);

    }

    public void openLightness() {

        setLightness(-1);
    }

    /**
     * 获取屏幕亮度
     */
    private float getLightness() {

        float value = activity.getWindow().getAttributes().screenBrightness;
        return value;
    }

    /**
     * 设置屏幕亮度
     */
    private void setLightness(int value) {

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // A value of -1 gives -1/255, about -0.0039. Android treats a negative screenBrightness as
        // "use the preferred brightness", so no override remains.
        float f = (float) value / 255;
        lp.screenBrightness = f;
        activity.getWindow().setAttributes(lp);
    }


    /**
     * Every error reaches the callback as ERROR_UNKNOWN with the throwable's message, which may be
     * null.
     */
    public void showError(Throwable e) {

        SdkContext.getInstance().callback.onError(SdkCallback.ERROR_UNKNOWN, e.getMessage());
    }
}
