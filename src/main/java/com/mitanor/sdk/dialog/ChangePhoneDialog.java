/*
 * Binds a phone number to the current user, or replaces the bound one, in several steps. A user
 * who already has a bound phone starts at an identity step: an unbind code is sent, and checking
 * it returns a check code that is kept for later. The setting steps validate the new number and
 * ask the server whether another account owns it, with a warning dialog to continue or give up.
 * They then send a bind code and bind using the check code, the number and that code. Each step
 * swaps the visible layout group, relabels and rewires the one submit button, and updates the step
 * indicator.
 */
package com.mitanor.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.SdkStatic;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.data.model.PhoneCheck;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.Countdown;
import com.mitanor.sdk.utils.Event;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.utils.Validate;
import com.mitanor.sdk.view.SdkLoading;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

public class ChangePhoneDialog extends BaseDialog {
    /**
     * These step values are passed to setNav. Each one enables the step labels up to its own
     * stage.
     */
    private static final int IDENTITY_PHONE_VIEW = 1;
    private static final int IDENTITY_ISSUE_VIEW = 2;
    private static final int SETTING_PHONE_VIEW = 3;
    private static final int SETTING_OK_VIEW = 4;
    /**
     * Resource ids resolved by name in initView. Every use looks the view up again with
     * findViewById.
     */
    protected int hd_ll_one_code;
    private Context mContext;
    private int hd_txt_one;
    private int hd_txt_two;
    private int hd_txt_three;
    private int hd_ll_identity_phone;
    private int hd_edit_one_phone;
    private int hd_edit_one_code;
    private int hd_btn_get_one_phone_code;
    private int hd_ll_setting_phone_1;
    private int hd_edit_two_phone;
    private int hd_ll_setting_phone_2;
    private int hd_ll_two_code;
    private int hd_edit_two_code;
    private int hd_btn_get_two_phone_code;
    private int hd_btn_submit;
    private int hd_txt_change_success;
    private int hd_send_code_warn;
    /**
     * The warning dialog is created on the first conflict and then reused. Its buttons, title and
     * text are set again on every show.
     */
    private SdkWarnDialog dialog;
    /**
     * Holds the code returned by the identity check. It stays null when the flow starts directly
     * at the setting steps.
     */
    private String checkCode;
    /**
     * The new number, captured in checkPhone. It is reused for the bind-code request, the hint
     * text and the bind call.
     */
    private String bindPhone;

    public ChangePhoneDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutId(mContext, "bf_layout_change_phone"));
        // Both setTitle and initView look up views in the layout, so they run after
        // setContentView.
        setTitle();
        initView();
    }

    private void initView() {
        hd_txt_one = MResource.getId(mContext, "hd_txt_one");
        hd_txt_two = MResource.getId(mContext, "hd_txt_two");
        hd_txt_three = MResource.getId(mContext, "hd_txt_three");
        hd_ll_identity_phone = MResource.getId(mContext, "hd_ll_identity_phone");
        hd_ll_one_code = MResource.getId(mContext, "hd_ll_one_code");
        hd_edit_one_phone = MResource.getId(mContext, "hd_edit_one_phone");
        hd_edit_one_code = MResource.getId(mContext, "hd_edit_one_code");
        hd_btn_get_one_phone_code = MResource.getId(mContext, "hd_btn_get_one_phone_code");
        hd_ll_setting_phone_1 = MResource.getId(mContext, "hd_ll_setting_phone_1");
        hd_edit_two_phone = MResource.getId(mContext, "hd_edit_two_phone");
        hd_ll_setting_phone_2 = MResource.getId(mContext, "hd_ll_setting_phone_2");
        hd_send_code_warn = MResource.getId(mContext, "hd_send_code_warn");
        hd_ll_two_code = MResource.getId(mContext, "hd_ll_two_code");
        hd_edit_two_code = MResource.getId(mContext, "hd_edit_two_code");
        hd_btn_get_two_phone_code = MResource.getId(mContext, "hd_btn_get_two_phone_code");
        hd_txt_change_success = MResource.getId(mContext, "hd_txt_change_success");
        hd_btn_submit = MResource.getId(mContext, "hd_btn_submit");

        // Users who already have a bound phone must verify it first. Others go straight to
        // entering a new number.
        if (UserManager.getInstance().hasBindPhone()) {
            showIdentityPhone();
        } else {
            showSettingPhoneStepOne();
        }
    }

    private void showIdentityPhone() {
        setVisibility(View.VISIBLE, hd_ll_identity_phone);
        // Each show method makes one of the four groups visible and hides the other three. It also
        // replaces the submit button's listener, so only the current step's handler stays active.
        setVisibility(View.GONE, hd_ll_setting_phone_1, hd_ll_setting_phone_2, hd_txt_change_success);
        setText(hd_btn_submit, "提交");
        setNav(IDENTITY_PHONE_VIEW);
        getView(hd_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkStatic.onEvent("uc_safe_phone_one_check_phone", "验证身份_提交手机号");
                checkBind(v);
            }
        });
        getView(hd_btn_get_one_phone_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUnbindCode(v);
            }
        });
        getView(hd_edit_one_code).setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The underline drawable of the code row follows the code field's focus: the
                // pressed drawable while focused, the normal one otherwise.
                setBackground(hd_ll_one_code, hasFocus ? MResource.getDrawableId(mContext, "bf_edit_line_press") : MResource.getDrawableId(mContext, "bf_edit_line_normal"));
            }
        });
        getView(hd_btn_get_one_phone_code).setEnabled(true);
        // The bound number is displayed masked, for example 12345678901 becomes 123****8901.
        setText(hd_edit_one_phone, "已绑手机：" + phoneReplaceWithStar(UserManager.getInstance().mUser.phone));
    }

    private void checkBind(View v) {
        // Repeated taps that UI.isFastClick reports as too fast are ignored.
        if (UI.isFastClick()) {
            return;
        }
        if (TextUtils.isEmpty(getText(hd_edit_one_code))) {
            UI.showToast(mContext, "请输入验证码");
        } else {
            SdkLoading.show(mContext);
            SdkContext.getInstance().addSubscription(UserApi.getInstance().checkPhoneBind(getText(hd_edit_one_code)), new BaseSubacriber<String>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    SdkLoading.dismiss();
                }

                @Override
                public void onNext(String s) {
                    super.onNext(s);
                    // Keeps the code the server returned for the later bind call, then moves on to
                    // entering the new number.
                    checkCode = s;
                    SdkLoading.dismiss();
                    showSettingPhoneStepOne();
                }
            });
        }
    }

    private void showSettingPhoneStepOne() {
        setVisibility(View.VISIBLE, hd_ll_setting_phone_1);
        setVisibility(View.GONE, hd_ll_identity_phone, hd_ll_setting_phone_2, hd_txt_change_success);
        setText(hd_btn_submit, "下一步");
        setNav(SETTING_PHONE_VIEW);
        getView(hd_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhone(v);
            }
        });
    }

    private void checkPhone(View v) {

        // The field is stored before validation, so bindPhone holds the last typed text even when
        // the checks below reject it.
        bindPhone = getText(hd_edit_two_phone);
        if (TextUtils.isEmpty(bindPhone)) {
            UI.showToast(mContext, "请输入手机号");
        } else if (!Validate.isPhone(bindPhone)) {
            UI.showToast(mContext, "请输入正确的手机号");
        } else {
            SdkContext.getInstance().addSubscription(UserApi.getInstance().checkPhone(bindPhone), new BaseSubacriber<PhoneCheck>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    SdkLoading.dismiss();
                }

                @Override
                public void onNext(PhoneCheck check) {
                    super.onNext(check);
                    SdkLoading.dismiss();
                    // A non-null userId in the response means another account already holds this
                    // number, so the user is warned first. A null check or a null userId goes
                    // straight to the code step.
                    if (check != null && check.userId != null) {
                        showWarn(check);
                    } else {
                        showSettingPhoneStepTwo();
                    }
                }
            });
        }
    }

    private void getUnbindCode(View v) {
        if (UI.isFastClick()) {
            return;
        }
        // Clears any earlier code and starts the countdown on the tapped button as soon as the
        // request is made, whatever the request's outcome. Focus then moves to the code field.
        setText(hd_edit_one_code, "");
        Countdown.start((Button) v);
        ((EditText) getView(hd_edit_one_code)).requestFocus();
        SdkLoading.show(mContext);
        // Only the SDK's game id is passed here, not a phone number.
        SdkContext.getInstance().addSubscription(UserApi.getInstance().sendUnbindCode(SdkContext.getInstance().mGameId), new BaseSubacriber<Void>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                SdkLoading.dismiss();
            }

            @Override
            public void onNext(Void aVoid) {
                super.onNext(aVoid);
                SdkLoading.dismiss();
                UI.showToast(mContext, "发送验证码成功");
            }
        });
    }

    private void showSettingPhoneStepTwo() {
        setVisibility(View.VISIBLE, hd_ll_setting_phone_2);
        setVisibility(View.GONE, hd_ll_identity_phone, hd_ll_setting_phone_1, hd_txt_change_success);
        setText(hd_btn_submit, "提交");
        // SETTING_PHONE_VIEW is used again, so the step indicator does not change between the two
        // setting steps.
        setNav(SETTING_PHONE_VIEW);
        setText(hd_send_code_warn, "将绑定手机" + bindPhone);
        getView(hd_btn_get_two_phone_code).setEnabled(true);
        getView(hd_btn_get_two_phone_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkStatic.onEvent("uc_safe_phone_one_getcode", "验证身份_获取验证码");
                getBindCode(v);
            }
        });
        getView(hd_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions thrown synchronously by bindPhone are only printed, and the dialog
                // stays on this step.
                try {
                    bindPhone(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindPhone(View v) throws Exception {
        if (TextUtils.isEmpty(getText(hd_edit_two_code))) {
            UI.showToast(mContext, "请输入验证码");
        } else {
            SdkLoading.show(mContext);
            // When the identity step was skipped, checkCode is null and an empty string is passed
            // in its place. The number is the one checked earlier, not a re-read of the field.
            UserManager.getInstance().phoneBind(checkCode == null ? "" : checkCode, bindPhone, getText(hd_edit_two_code), new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    SdkLoading.dismiss();
                    showSettingOk();
                    // After the success view is shown, an Event with code 10004 is posted on the
                    // default EventBus.
                    Event event = new Event(10004);
                    EventBus.getDefault().post(event);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    SdkLoading.dismiss();
                    // On failure the throwable's own message is shown as a toast, and the dialog
                    // stays on the code step.
                    UI.showToast(mContext, throwable.getMessage());
                }
            });
        }
    }

    private void getBindCode(View v) {
        if (UI.isFastClick()) {
            return;
        }
        setText(hd_edit_two_code, "");
        Countdown.start((Button) v);
        ((EditText) getView(hd_edit_two_code)).requestFocus();
        SdkLoading.show(mContext);
        SdkContext.getInstance().addSubscription(UserApi.getInstance().sendBindCode(bindPhone), new BaseSubacriber<Void>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                SdkLoading.dismiss();
            }

            @Override
            public void onNext(Void aVoid) {
                super.onNext(aVoid);
                SdkLoading.dismiss();
                // After a successful send, the hint changes from the number to be bound to a note
                // that the code was sent to it.
                setText(hd_send_code_warn, "已向" + bindPhone + "发送验证码");
                UI.showToast(mContext, "发送验证码成功");
            }
        });
    }

    private void showSettingOk() {
        setVisibility(View.VISIBLE, hd_txt_change_success);
        setVisibility(View.GONE, hd_ll_identity_phone, hd_ll_setting_phone_1, hd_ll_setting_phone_2);
        setText(hd_btn_submit, "确认");
        setNav(SETTING_OK_VIEW);
        getView(hd_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkStatic.onEvent("uc_safe_phone_ok", "修改成功返回");
                // Closes the dialog through onBackPressed, the same path the back key takes.
                onBackPressed();
            }
        });
    }

    private String replaceAction(String actionNum, String regex) {
        return actionNum.replaceAll(regex, "*");
    }

    public String phoneReplaceWithStar(String origin) {
        // Each digit with at least three digits before it and four after it is replaced by a star.
        // For 11 digits these are the 4th to the 7th digits, so 12345678901 becomes 123****8901.
        // Null or empty input returns null.
        return origin != null && !origin.isEmpty() ? replaceAction(origin, "(?<=\\d{3})\\d(?=\\d{4})") : null;
    }

    private void showWarn(PhoneCheck check) {
        String title = "该手机已绑定ID" + Validate.replaceWithStar(check.userId, 2, 2);
        SpannableString titleSpannable = new SpannableString(title);
        // The red span starts at index 8, which is the length of the fixed prefix before the
        // masked id, so only the id is red.
        titleSpannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(MResource.getColorId(mContext, "hd_text_color_red"))), 8, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String game = "【曾玩游戏：" + check.lastLoginGame + "】";
        String warn = game + "\n\n继续操作将会解绑原账号";
        SpannableString warnSpnnable = new SpannableString(warn);
        // Red covers everything after the game line, from game.length() to the end: the blank
        // lines and the unbind notice.
        warnSpnnable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(MResource.getColorId(mContext, "hd_text_color_red"))),
                game.length(), warn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (dialog == null) {
            dialog = new SdkWarnDialog(mContext);
        }
        // "Continue" closes the warning and moves on to the code step. "Give up" only closes the
        // warning, so the user stays on number entry and can edit the number.
        dialog.setBtnRight("继续", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showSettingPhoneStepTwo();
            }
        }).setBtnLeft("放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setTitle(titleSpannable).setWarn(warnSpnnable).show();
    }

    private void setBackground(int id, int res) {
        getView(id).setBackgroundDrawable(getContext().getResources().getDrawable(res));
    }

    private void setNav(final int viewId) {
        // Label one is enabled for every step value, label two from the setting step onward, and
        // label three only on the success step. For example, SETTING_PHONE_VIEW enables labels one
        // and two.
        getView(hd_txt_one).setEnabled(viewId == IDENTITY_PHONE_VIEW || viewId == IDENTITY_ISSUE_VIEW || viewId == SETTING_PHONE_VIEW || viewId == SETTING_OK_VIEW);
        getView(hd_txt_two).setEnabled(viewId == SETTING_PHONE_VIEW || viewId == SETTING_OK_VIEW);
        getView(hd_txt_three).setEnabled(viewId == SETTING_OK_VIEW);
        // Labels two and three use the "change" strings when the user has a bound phone and the
        // "setting" strings otherwise. hasBindPhone is checked again on every call.
        setText(hd_txt_two, mContext.getString(UserManager.getInstance().hasBindPhone() ? MResource.getStringId(mContext, "hd_change_phone") : MResource.getStringId(mContext, "hd_setting_phone")));
        setText(hd_txt_three, mContext.getString(UserManager.getInstance().hasBindPhone() ? MResource.getStringId(mContext, "hd_change_ok") : MResource.getStringId(mContext, "hd_setting_ok")));
    }

    private View getView(int viewId) {
        return findViewById(viewId);
    }

    private String getText(int viewId) {
        // Returns null for a missing view or a non-TextView. The empty checks treat that null as
        // no input.
        if (!(getView(viewId) instanceof TextView)) {
            return null;
        }
        return ((TextView) getView(viewId)).getText().toString();
    }

    private void setText(int viewId, String text) {
        // An id that does not resolve to a TextView is skipped without any error.
        if (getView(viewId) instanceof TextView) {
            ((TextView) getView(viewId)).setText(text);
        }
    }

    /**
     * The int ids are boxed into Integer varargs. Ids that resolve to no view are skipped, so one
     * call can cover groups that may be absent from the layout.
     */
    private void setVisibility(int isVisibility, Integer... viewIds) {
        for (Integer viewId : viewIds) {
            if (getView(viewId) != null) {
                getView(viewId).setVisibility(isVisibility);
            }
        }
    }

    /**
     * The title is fixed for every step, and the close icon dismisses the dialog from any step.
     */
    private void setTitle() {
        ((TextView) findViewById(MResource.getId(mContext, "dialog_title"))).setText("绑定手机号");
        ((ImageView) findViewById(MResource.getId(mContext, "dialog_close"))).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
    }
}
