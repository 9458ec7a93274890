/*
 * Shared base for platform plugins. On attachActivity it shows a splash, loads config, builds the
 * pay log URL, starts the subclass SDK and starts the core service. Login and pay results return
 * through the PlatformCallback handlers and reach the game as numbered actions on the
 * SIPlatformFinal callback. Session, login verification, role and pay info are held as fields that
 * clearSession drops together. Subclasses supply initSdk, doPayment and onMinorRestricted, and
 * call onInitSuccess when their SDK is ready, which replays a pending login.
 */
package com.s.plugin.platform.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.s.core.analytics.EventReporter;
import com.s.core.callback.CallbackManager;
import com.s.core.lang.LangManager;
import com.s.core.model.ResultInfo;
import com.s.core.model.SdkConfig;
import com.s.core.model.SdkError;
import com.s.core.plugin.platform.PlatformPlugin;
import com.s.core.plugin.platform.SIPlatformFinal;
import com.s.core.service.CoreService;
import com.s.core.util.ConfigManager;
import com.s.core.util.LogUtil;
import com.s.core.util.MapBuilder;
import com.s.core.util.UiUtil;
import com.s.plugin.platform.model.ErrorFactory;
import com.s.plugin.platform.model.LoginVerify;
import com.s.plugin.platform.model.PayInfo2;
import com.s.plugin.platform.model.PayOrder;
import com.s.plugin.platform.model.RoleInfo;
import com.s.plugin.platform.model.UserSession;
import com.s.plugin.platform.task.LoginTask;
import com.s.plugin.platform.task.PayTask2;
import com.s.plugin.platform.task.PlatformCallback;
import com.s.plugin.platform.task.SdkHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BasePlatform extends PlatformPlugin implements SIPlatformFinal, SdkHelper, PlatformCallback {

    /**
     * Loaded in attachActivity and set to null in release.
     */
    protected JSONObject config;
    /**
     * Set by a subclass when init begins; together with sdkReady it lets initSdk skip a repeat
     * start.
     */
    protected boolean sdkInitStarted;
    protected boolean sdkReady;
    /**
     * Set by a subclass doLogin and not cleared in this class, so each later onInitSuccess calls
     * doLogin again.
     */
    protected boolean loginRequested;
    protected LoginVerify loginVerify;
    /**
     * Set with loginVerify in handleLoginInfo and cleared by clearSession. getUser returns null
     * while it is null, which the role and pay checks test.
     */
    protected UserSession session;
    protected RoleInfo roleInfo;
    protected PayInfo2 payInfo;
    protected String logUrl;
    protected int hoverLocation = 1;
    /**
     * Limits the automatic login retry after a network error to one per session; clearSession
     * resets it.
     */
    private boolean loginRetried;

    /**
     * Read once when the instance is created. In debug mode invalid role data throws instead of
     * showing a toast.
     */
    protected final boolean debugMode = ConfigManager.getInstance().isDebug();

    protected abstract void initSdk();

    protected abstract void doPayment(PayOrder payOrder);

    protected abstract void onMinorRestricted();

    @Override
    public void attachActivity(Activity activity) {

        // Runs before the splash, config loading and every other step below that calls
        // getActivity.
        super.attachActivity(activity);
        showSplash();
        this.config = ConfigManager.getInstance().loadConfig(getActivity());


        // No separator is added between the base URL and the game id. Example: base "u/", game "g"
        // and platform "p" give "u/g/pay/p".
        this.logUrl = ConfigManager.getInstance().getBaseUrl()
                + getSdkConfig().gameId
                + "/pay/"
                + this.getPlatformName();
        if (ConfigManager.getInstance().isDebug()) {
            UiUtil.showToast(this.getActivity(), "现在正在使用调试模式");
        }
        // initSdk runs before the init event is reported and before the core service starts.
        this.initSdk();

        reportEvent("init", null);
        CoreService.getInstance().init(getActivity());
        CoreService.getInstance().start();

    }

    /**
     * Every failing check overwrites errorMsg, so only the last failure is shown. Example: an empty
     * roleName and an empty zoneId produce only the zone message.
     */
    @Override
    public void setRoleInfo(Map<String, String> roleInfo) {

        super.setRoleInfo(roleInfo);
        // The role is stored before validation, so even rejected data is kept and used by later
        // pay and event calls.
        this.roleInfo = new RoleInfo(roleInfo);

        String errorMsg = null;

        if (this.getUser() == null) {
            errorMsg = "还未登录成功?";
        }
        if (roleInfo == null || this.roleInfo == null) {
            errorMsg = "角色信息为空";
        }

        if (this.roleInfo.roleId == null || this.roleInfo.roleId.length() <= 0) {
            errorMsg = "角色信息->角色ID为空";
        }
        if (this.roleInfo.roleName == null || this.roleInfo.roleName.length() <= 0) {
            errorMsg = "角色信息->角色名为空";
        }

        if (this.roleInfo.roleLevel <= 0) {
            errorMsg = "角色信息->角色等级小于或等于0";
        }

        if (this.roleInfo.vipLevel < 0) {
            errorMsg = "角色信息->角色VIP等级小于0";
        }

        if (this.roleInfo.zoneId == null || this.roleInfo.zoneId.length() <= 0) {
            errorMsg = "角色信息->区服ID为空";
        }

        if (this.roleInfo.zoneName == null || this.roleInfo.zoneName.length() <= 0) {
            errorMsg = "角色信息->区服名为空";
        }

        if (0 > this.roleInfo.balance) {
            errorMsg = "角色信息->用户游戏币余额不能小于0";
        }

        // A non-numeric value gets the same message as any number other than 0 or 1.
        String isNewRoleValue = roleInfo == null ? null : roleInfo.get("isNewRole");
        if (isNewRoleValue == null) {
            errorMsg = "角色信息->是否新角色为空";
        } else {
            try {
                int isNewRole = Integer.parseInt(isNewRoleValue);
                if (isNewRole != 0 && 1 != isNewRole) {
                    errorMsg = "角色信息->是否新角色只能传0或1";
                }
            } catch (NumberFormatException e) {
                errorMsg = "角色信息->是否新角色只能传0或1";
            }
        }

        // In debug mode the message is thrown. Otherwise it is only shown as a toast, and the role
        // event below is still reported.
        if (errorMsg != null) {
            if (this.debugMode) {
                throw new RuntimeException(errorMsg);
            }
            UiUtil.showToast(getActivity(), errorMsg);
        }

        Map<String, String> map = new HashMap<String, String>();
        if (this.roleInfo != null) {
            map.put("level", this.roleInfo.roleLevel + "");
            // isnew comes from the parsed RoleInfo.newRole, not from the raw isNewRole string
            // checked above.
            map.put("isnew", this.roleInfo.newRole ? "1" : "0");
        }

        reportEvent("role", map);
    }

    @Override
    public void onRoleLevelUpgrade(int toLevel) {
        super.onRoleLevelUpgrade(toLevel);
        // Only the cached role changes; reportEvent then sends the new level as rolelevel.
        if (this.roleInfo != null) {
            this.roleInfo.roleLevel = toLevel;
        }
        this.reportEvent("gamelevelchange", null);
    }

    @Override
    public void onRoleNameUpdate(String newRoleName) {
        super.onRoleNameUpdate(newRoleName);
        if (this.roleInfo != null) {
            this.roleInfo.roleName = newRoleName;
        }
        this.reportEvent("rolenamechange", null);
    }

    @Override
    public boolean hasPlatformUserCenter() {
        return false;
    }

    @Override
    protected void release() {
        // Drops config and the whole session; sdkReady and the other init flags are left as they
        // are.
        super.release();
        this.config = null;
        this.clearSession();
    }

    @Override
    public final void setHoverButtonLocation(int location) {
        super.setHoverButtonLocation(location);
        this.hoverLocation = location;
    }

    public final void startLoginTask(Map<String, String> info) {
        // The task is not kept; this object is passed to it as its callback.
        new LoginTask(getActivity(), info, this);
    }

    @Override
    public void handleLoginInfo(LoginVerify loginInfo) {

        this.loginVerify = loginInfo;
        // The session comes from the verified login's user, and the game receives it as a map with
        // action 3.
        this.session = loginInfo.user;

        this.dispatchCallback(3,
                this.session.toMap());
    }

    @Override
    public final void handleLoginError(SdkError error) {

        switch (error.code) {

            case CoreService.NETWORK_ERROR: // 已重试过则报告失败，否则自动重试登录一次
                // Example: the first network error in a session calls doLogin again; a second one
                // shows error.message and sends action 4.
                if (this.loginRetried) {
                    UiUtil.showToast(this.getActivity(), error.message);
                    this.dispatchCallback(4,
                            error != null ? error.toMap() : null);
                } else {
                    doLogin();
                    this.loginRetried = true;
                }
                break;

            default:
                this.dispatchCallback(4,
                        error != null ? error.toMap() : null);
        }

    }

    @Override
    public void handleResultInfo(ResultInfo info) {
        this.dispatchCallback(
                12,
                info != null ? info.toMap() : null);
    }

    @Override
    public final void onExitRequested() {
        this.notifyExit();
    }

    @Override
    public final void doPay(Map<String, String> data) {

        super.doPay(data);
        // payInfo is replaced before validation, as in setRoleInfo. Later checks overwrite
        // errorMsg, so only the last failure reaches notifyPayFailure.
        this.payInfo = new PayInfo2(data);

        String errorMsg = null;

        if (data == null) {
            errorMsg = "支付信息为空";
        }
        if (this.getUser() == null) {
            errorMsg = "未登录状态不能支付";
        }
        if (0.0f >= this.payInfo.productPrice) {
            errorMsg = "支付信息中productPrice必须大于0";
        }
        if (this.payInfo.productCount <= 0) {
            errorMsg = "支付信息中productCount必须大于0";
        }
        if (this.payInfo.coinRate <= 0) {
            errorMsg = "支付信息中coinRate必须大于0";
        }
        if (this.roleInfo == null) {
            errorMsg = "角色信息为空，未调用setRoleInfo?";
        }
        if (errorMsg != null) {
            notifyPayFailure(ErrorFactory.create(errorMsg));
        } else {

            String productId = this.payInfo.productId;

            // The default id joins game id, pay type and total() with underscores. Example: game
            // 10, type 1 and a total printed as 30 give 10_1_30.
            if (productId == null || productId.length() <= 0) {

                productId = this.getSdkConfig().gameId + "_";
                productId += this.payInfo.payType + "_";
                productId += this.payInfo.total();
                this.payInfo.productId = productId;
            }

            String productName = this.payInfo.productName;
            if (productName == null || productName.length() <= 0) {
                // Names use the float price times count, so price 6 and count 2 with type 1 give
                // "12.0元月卡". Type 0 also multiplies by coinRate and appends coinName. A pay type
                // outside 0 to 6 leaves the name as it was.
                switch (this.payInfo.payType) {
                    case 0:
                        this.payInfo.productName = (this.payInfo.productPrice * this.payInfo.productCount * this.payInfo.coinRate) + this.payInfo.coinName;
                        break;

                    case 1:
                        this.payInfo.productName = (this.payInfo.productPrice * this.payInfo.productCount) + "元月卡";
                        this.payInfo.coinName = "月卡";
                        break;

                    case 2:
                        this.payInfo.productName = (this.payInfo.productPrice * this.payInfo.productCount) + "元周卡";
                        this.payInfo.coinName = "周卡";
                        break;

                    case 3:
                        this.payInfo.productName = (this.payInfo.productPrice * this.payInfo.productCount) + "元季卡";
                        this.payInfo.coinName = "季卡";
                        break;

                    case 4:
                        this.payInfo.productName = (this.payInfo.productPrice * this.payInfo.productCount) + "元年卡";
                        this.payInfo.coinName = "年卡";
                        break;

                    case 5:
                        this.payInfo.productName = (this.payInfo.productPrice * this.payInfo.productCount) + "元终身卡";
                        this.payInfo.coinName = "终身卡";
                        break;

                    case 6:
                        this.payInfo.productName = "福利";
                        this.payInfo.coinName = "福利";
                        break;
                }
            }

            String productDesc = this.payInfo.productDesc;
            if (productDesc == null || productDesc.length() <= 0) {
                String buyText = LangManager.getInstance().getString(
                        "buy");
                // The description is the localized "buy" text followed by the product name.
                this.payInfo.productDesc = buyText + this.payInfo.productName;
            }

            Map<String, String> userInfo = this.buildPayParams();
            // This object is passed to the pay task as its callback.
            new PayTask2(getActivity(), userInfo, this);
        }
    }

    protected Map<String, String> buildPayParams() {

        MapBuilder<String, String> params = new MapBuilder<String, String>();
        if (this.session != null) {
            params.put("uid", this.session.userId);
        }
        if (this.roleInfo != null) {
            String pid = payInfo.zoneId;
            // A non-empty zone on the pay info takes precedence over the role's zone.
            if (pid == null || pid.length() <= 0) pid = this.roleInfo.zoneId;
            params.put("roleid", this.roleInfo.roleId);
            params.put("rolename", this.roleInfo.roleName);
            params.put("level", this.roleInfo.roleLevel + "");
            params.put("psid", pid);
            params.put("psname", this.roleInfo.zoneName);
        }
        if (this.payInfo != null) {
            params.put("amount", this.payInfo.total() + "");
            params.put("extinfo", this.payInfo.extInfo);
            params.put("paytype", this.payInfo.payType + "");
        }

        return params.build();
    }

    @Override
    public final void handleOrder(PayOrder order) {
        // An order carrying a notice only shows that notice; doPayment is not called for it.
        if (order.hasNotice) {
            UiUtil.showNotice(this.getActivity(), order.notice);
        } else {
            doPayment(order);
        }
    }

    @Override
    public void handlePayError(SdkError error) {
        notifyPayFailure(error);
    }

    protected final void notifyLogout() {
        // The session is cleared before action 5 is sent, so getUser already returns null when the
        // game handles the logout.
        this.clearSession();
        this.dispatchCallback(
                5, null);
    }

    public final void notifyPaySuccess() {
        this.dispatchCallback(
                7, null);
    }

    protected final void notifyPayFailure(SdkError error) {
        this.dispatchCallback(
                8, error != null ? error.toMap() : null);
    }

    protected final void notifyExit() {
        this.dispatchCallback(
                9, null);
    }

    public final void onInitSuccess() {
        // sdkReady is set before action 1 and before the replayed login, so a subclass doLogin
        // that checks it goes on to log in rather than start init again.
        this.sdkReady = true;
        this.dispatchCallback(
                1, null);
        if (this.loginRequested) {
            this.doLogin();
        }
    }

    /**
     * Does nothing until a login is verified. Only a minor goes to the subclass hook.
     */
    @Override
    public void doAntiAddictionQuery() {

        if (this.loginVerify != null) {
            if (LoginVerify.MINOR == this.loginVerify.certificationType) {
                onMinorRestricted();
            } else {
                this.reportAdultStatus(2);
            }
        }

    }

    /**
     * The certification event needs both a session and a minor. Action 13 is
     * dispatched every time.
     */
    protected final void reportAdultStatus(int status) {

        if (this.session != null && this.loginVerify != null && LoginVerify.MINOR == this.loginVerify.certificationType) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", this.session.userId);
            map.put("is_adult", status + "");
            reportEvent("certification", map);
        }

        Map<String, String> info = new HashMap<String, String>();
        info.put("result", status + "");
        this.dispatchCallback(
                13, info);
    }

    private void reportEvent(String event, Map<String, String> extra) {

        // Role and session fields are added on top of extra; with no role and no session, only
        // extra is sent.
        MapBuilder<String, String> params = new MapBuilder<String, String>(extra);

        if (this.roleInfo != null) {
            params.put("roleid", this.roleInfo.roleId);
            params.put("rolename", this.roleInfo.roleName);
            params.put("psid", this.roleInfo.zoneId);
            params.put("psname", this.roleInfo.zoneName);
            params.put("rolelevel", this.roleInfo.roleLevel + "");
        }
        if (this.session != null) {
            params.put("uid", this.session.userId);
            params.put("puid", this.session.platformUserId);
        }
        EventReporter.report(this.getActivity(), event, params.build());
    }

    protected final SdkConfig getSdkConfig() {
        return ConfigManager.getInstance().getSdkConfig();
    }

    @Override
    public final Map<String, String> getUser() {
        return this.session != null ? this.session.toMap() : null;
    }

    @Override
    public Map<String, String> getExtras() {
        return null;
    }

    /**
     * roleInfo and payInfo are dropped with the session, so setRoleInfo has to run again before
     * doPay passes its role check.
     */
    protected void clearSession() {
        this.loginVerify = null;
        this.session = null;
        this.roleInfo = null;
        this.payInfo = null;
        this.loginRetried = false;
    }

    /**
     * The callback registered for SIPlatformFinal is looked up at each call, not cached.
     */
    private void dispatchCallback(int action, Map<String, String> info) {
        CallbackManager.getInstance()
                .getCallback(SIPlatformFinal.class)
                ._callback(action, info);
    }

    private void showSplash() {
        ImageView imageView;
        InputStream is;
        try {
            is = this.getActivity().getAssets().open("SResources/splash.png");

        } catch (IOException e) {
            is = null;
            // A missing splash asset only logs a warning, and the splash is skipped.
            LogUtil.w("未放置闪屏图片");
        }
        if (is != null) {
            Bitmap bm = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageView = new ImageView(getActivity());
            imageView.setImageBitmap(bm);
            // The splash is laid over the current content using the window's layout attributes.
            getActivity().addContentView(imageView, getActivity().getWindow().getAttributes());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // new Handler() binds to the calling thread's looper, so attachActivity must run on a
            // thread that has one, such as the UI thread. The view is hidden after 2000 ms, not
            // removed.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    imageView.setVisibility(View.GONE);
                }
            }, 2000);
        }

    }

}
