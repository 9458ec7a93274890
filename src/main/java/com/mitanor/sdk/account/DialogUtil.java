/*
 * Holds a single current SdkDialog in a static field and turns SDK action requests into dialogs.
 * startDialog reads an action code, an int parameter and an optional Bundle from an Intent's
 * extras. It dismisses any dialog being shown and builds the dialog for that action. The account
 * action chooses between one-key, quick, account and phone login, based on whether a local user
 * exists, the stored login records and the last login type. The activity forwards onResume and
 * onDestroy here, to reshow or tear down the held dialog.
 */
package com.mitanor.sdk.account;

import android.content.Intent;
import android.os.Bundle;

import com.mitanor.sdk.SdkConst;
import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.utils.prefs.SdkFilePrefs;
import com.mitanor.sdk.utils.prefs.SdkPrefs;
import com.mitanor.sdk.view.SdkLoading;

import java.util.List;

public class DialogUtil
{
    /**
     * The single dialog reference shared by every method here. Building a new dialog overwrites
     * it.
     */
    public static SdkDialog _dialog;

    /** 当前dialog是否显示 */
    public static boolean isShow()
    {
        // With no dialog held the answer is false rather than an exception.
        return _dialog != null ? _dialog.isShowing() : false;
    }

    /** 对应activity的onDestroy */
    public static void onDestroy()
    {
        SdkLoading.dismiss();
        dismissDialog();
    }

    /** 对应activity的onResume */
    public static void onResume()
    {
        // _dialog is set to null only in dismissDialog, so any dialog still referenced is shown
        // again here, including one that handle dismissed earlier.
        if (_dialog != null)
        {
            _dialog.show();
        }
    }

    public static void showNewDialog(SdkDialog dialog)
    {
        // The old dialog is dismissed before being replaced, so two dialogs from this holder are
        // never left showing together.
        dismissDialog();
        _dialog = dialog;
        _dialog.show();
    }

    public static void startDialog(Intent intent)
    {
        handle(intent);
    }

    private static void dismissDialog()
    {
        if (_dialog != null)
        {
            _dialog.dismiss();
            // Clearing the reference makes isShow return false and onResume do nothing until a new
            // dialog is set.
            _dialog = null;
        }
    }

    private static void handle(Intent intent)
    {
        // Each read assumes the Intent carries extras. Bundle.getInt yields 0 for a missing key,
        // so an absent action matches no case.
        int action = intent.getExtras().getInt(SdkConst.KEY_ACTION);
        int param = intent.getExtras().getInt(SdkConst.KEY_PARAM);
        Bundle bundle = intent.getExtras().getBundle(SdkConst.KEY_BUNDLE);

        // The old dialog is only dismissed here, not cleared. Each matched case below then
        // replaces the reference.
        if (_dialog != null && _dialog.isShowing())
        {
            _dialog.dismiss();
        }

        switch (action)
        {
            case SdkConst.ACTION_ACCOUNT:
                // Login needs its own decision logic, so it is handed off instead of built inline.
                switchLogin();
                break;
            case SdkConst.ACTION_APP:
                // For ACTION_APP, param is the view id, and the bundle is passed only when present.
                if (bundle != null)
                {
                    _dialog = new WrapContentDialog(SdkContext.getInstance().mActivity, param, bundle);
                }
                else
                {
                    _dialog = new WrapContentDialog(SdkContext.getInstance().mActivity, param);
                }
                _dialog.show();
                break;
            case SdkConst.ACTION_PAY:
                // The payment view always receives the bundle as-is, which may be null.
                _dialog = new WrapContentDialog(SdkContext.getInstance().mActivity, DialogViewFactory.VIEW_ID_PAYMENT, bundle);
                _dialog.show();
                break;
            case SdkConst.ACTION_BBS:
                _dialog = new WrapContentDialog(SdkContext.getInstance().mActivity, DialogViewFactory.VIEW_ID_FORUM);
                _dialog.show();
                break;
            case SdkConst.ACTION_EXIT:
                _dialog = new ExitDialog(SdkContext.getInstance().mActivity);
                _dialog.show();
                break;
            case SdkConst.ACTION_HIDE_MENU:
                _dialog = new WrapContentDialog(SdkContext.getInstance().mActivity, DialogViewFactory.VIEW_ID_HIDE_FLOATING);
                _dialog.show();
                break;
        }
    }

    private static void switchLogin()
    {
        // No stored user leads straight to one-key login. Otherwise the login records decide
        // whether quick login is still offered.
        if (!UserManager.getInstance().hasLocalUser())
        {
            _dialog = new WrapContentDialog(SdkContext.getInstance().mActivity, DialogViewFactory.VIEW_ID_ONEKEY_LOGIN);
            _dialog.show();
        }
        else
        {
            // Login records are kept per game id. needQuick is only ever cleared on this path,
            // never set, and selectLoginView reads it next.
            List<String> list = SdkPrefs.getLoginRecord(SdkContext.getInstance().mGameId);
            if (list == null || list.size() == 0)
            {
                // 没有登录记录时不显示快速登录
                SdkContext.getInstance().needQuick = false;
            }
            selectLoginView();
        }
    }

    /**
     * 显示快速登录或账号登录界面
     */
    private static void selectLoginView()
    {
        // 是否需要显示快速登录
        if (SdkContext.getInstance().needQuick)
        {
            _dialog = new QuickLoginProgress(SdkContext.getInstance().mActivity);
        }
        else
        {
            // 上次为账号登录则弹出普通登录界面,否则弹出手机号登录界面
            int dialog = SdkFilePrefs.getLastAccountLogin() == 1 ? DialogViewFactory.VIEW_ID_NORMAL_LOGIN
                    : DialogViewFactory.VIEW_ID_PHONE_LOGIN;
            _dialog = new WrapContentDialog(SdkContext.getInstance().mActivity, dialog);
        }
        _dialog.show();
    }
}
