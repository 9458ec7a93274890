/*
 * Runs the payment screen inside the SDK dialog. bindView shows the price from the bundled PayInfo
 * and makes visible the WeChat and Alipay buttons whose icons appear in the cached channel list.
 * It then shows either coupon details or a bind prompt, depending on the user's bind flag. Each
 * pay button sends an order request through UserApi that carries couponId. WeChat goes to the
 * WeChat app or a WebView, Alipay goes to Pay.alipay, and bean pay goes through the confirmation
 * view. Results come back through payCallback or the Payback methods, which report to the game
 * callback and reset the coupon; orderId, couponId, webView, timer and the SdkContext
 * hasGoWX/hasGoAliWeb flags are shared across these paths.
 */
package com.mitanor.sdk.view;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mitanor.sdk.SdkCallback;
import com.mitanor.sdk.SdkConst;
import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.SdkStatic;
import com.mitanor.sdk.account.DialogViewFactory;
import com.mitanor.sdk.account.SdkDialog;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.data.model.CouponsJson;
import com.mitanor.sdk.data.model.PayChannel;
import com.mitanor.sdk.data.model.PayInfo;
import com.mitanor.sdk.data.model.RePayInfo;
import com.mitanor.sdk.data.model.UserCanUseCouponJson;
import com.mitanor.sdk.dialog.RealNameDialog;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.pay.Pay;
import com.mitanor.sdk.utils.ActivityUtils;
import com.mitanor.sdk.utils.Intents;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;

import java.util.Timer;
import java.util.TimerTask;

public class NewPaymentView extends SdkView implements SdkContext.Payback {
    /**
     * Server order number from the last successful order request; the callbacks report it to the
     * game, and onPayback skips the status query while it is empty.
     */
    private String orderId;
    /**
     * Id of the coupon sent with the next order, 0 for none; set by the coupon lookup and reset by
     * cancelCoupons.
     */
    private int couponId;
    private PayInfo payInfo;
    /**
     * Page for the WeChat web flow; postUrl replaces it each time and the timeout destroys it.
     */
    private WebView webView;
    /**
     * Pending 20-second timeout from postUrl; onPayback and onDestory cancel it.
     */
    private Timer timer;
    /**
     * Installed by Pay.init in bindView. Cancel reports ERROR_PAYMENT_CANCELED and errors report
     * ERROR_PAYMENT_FAILURE, and both restore the undiscounted price. Success closes the dialog
     * before reporting to the game.
     */
    private Pay.Callback payCallback = new Pay.Callback() {
        @Override
        public void onCancel() {
            UI.showToast(SdkContext.getInstance().mActivity, "支付取消");
            SdkContext.getInstance().callback.onError(SdkCallback.ERROR_PAYMENT_CANCELED, orderId);
            cancelCoupons();
        }

        @Override
        public void onError(int status, String message) {
            SdkContext.getInstance().callback.onError(SdkCallback.ERROR_PAYMENT_FAILURE, orderId);
            cancelCoupons();
        }

        @Override
        public void onPaying() {
        }

        @Override
        public void onSucceed(int channel) {
            UI.showToast(SdkContext.getInstance().mActivity, "支付成功");
            closeDialog();
            SdkContext.getInstance().callback.onPay(orderId,
                    payInfo.transNo, payInfo.ext);
        }
    };

    /**
     * Handed to PayHintView so that pressing its confirm button starts beanPay on this view.
     */
    private OnPayConfirmLinstener mConfirmLinstener = new OnPayConfirmLinstener() {
        @Override
        public void onClick() {
            beanPay();
        }
    };


    private int hd_txt_balance;
    private int hd_btn_pay_vip;

    private int hd_btn_pay_line; // 分隔线

    private int hd_txt_price; // 价格
    private int hd_btn_wx;// 微信
    private int hd_btn_alipay;// 支付宝
    private int hd_btn_beanpay;
    private int hd_btn_pay_kf;
    private int hd_btn_pay_real_name; // 实名
    private int hd_pay_coupon_unset; // 未设置 - 色值
    private int hd_pay_coupon_has_set; // 有设置 - 色值

    /**
     * When true, postUrl opens non-WeChat URLs in an external browser instead of the in-dialog
     * WebView.
     */
    private boolean isDebug = false;

    public interface OnPayConfirmLinstener {
        void onClick();
    }


    /**
     * Resolves layout, view and colour ids by name at runtime, then registers this view through
     * setPayBack so the Payback calls from SdkContext reach it.
     */
    public NewPaymentView(SdkDialog dialog) {
        super(dialog);
        setContentView(MResource.getLayoutId(_context, "bf_layout_payment"));

        hd_txt_balance = MResource.getId(_context, "hd_txt_balance");
        hd_btn_pay_vip = MResource.getId(_context, "hd_btn_pay_vip");
        hd_btn_pay_line = MResource.getId(_context, "hd_btn_pay_line");

        hd_txt_price = MResource.getId(_context, "hd_txt_price");
        hd_btn_wx = MResource.getId(_context, "hd_btn_wx");
        hd_btn_alipay = MResource.getId(_context, "hd_btn_alipay");
        hd_btn_beanpay = MResource.getId(_context, "hd_btn_beanpay");
        hd_btn_pay_real_name = MResource.getId(_context, "hd_btn_pay_real_name");
        hd_btn_pay_kf = MResource.getId(_context, "hd_btn_pay_kf");
        hd_pay_coupon_unset = MResource.getColorId(_context, "hd_pay_coupon_unset");
        hd_pay_coupon_has_set = MResource.getColorId(_context, "hd_pay_coupon_has_set");

        SdkContext.getInstance().setPayBack(this);
    }

    @Override
    public void bindView() {
        setTitle("支付中心");

        // A null or empty channel list leaves both web-payment buttons as the layout defines them.
        PayChannel payChannel = (PayChannel) Cache.getInstance().get(Cache.Key.PAY_CHANNEL);

        // payInfo stays null without a bundle, and the pay handlers read it directly, so a bundle
        // with KEY_PAY_INFO is needed before any button is used.
        if (null != getBundle())
            payInfo = (PayInfo) getBundle().getSerializable(SdkConst.KEY_PAY_INFO);

        if (null != payChannel && payChannel.pay.size() > 0) {

            for (PayChannel.Channel role : payChannel.pay) {
                // Only the icons "wx" and "ali" are matched; other channel entries are ignored
                // here.
                if (TextUtils.equals(role.icon, "wx")) {
                    setVisibility(View.VISIBLE, hd_btn_wx);
                }
                if (TextUtils.equals(role.icon, "ali")) {
                    setVisibility(View.VISIBLE, hd_btn_alipay);
                }

            }
        }
        if (null != payInfo)
            setText(hd_txt_price, String.valueOf(payInfo.money));

        Config config = (Config) Cache.getInstance().get(Cache.Key.CONFIG);
        // isCoupon equal to 0 hides the coupon row and its divider; a missing config shows them.
        if (null != config && config.game.isCoupon == 0) {
            getView(hd_btn_pay_vip).setVisibility(View.GONE);
            getView(hd_btn_pay_line).setVisibility(View.GONE);
        } else {
            getView(hd_btn_pay_vip).setVisibility(View.VISIBLE);
            getView(hd_btn_pay_line).setVisibility(View.VISIBLE);
        }

        // A null tip counts as not bound: the row shows the unset text and tapping it opens the
        // bind view; bound users get a coupon lookup for the current price instead.
        if (null == UserManager.getInstance().mUser.tip || !UserManager.getInstance().mUser.tip.isBindMitanor) {
            setText(hd_txt_balance, "未设置");
            setTextColor(hd_txt_balance, _context.getResources().getColor(hd_pay_coupon_unset));
            getView(hd_btn_pay_vip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startView(DialogViewFactory.VIEW_ID_BINDBYFEN);
                }
            });

        } else {
            // Asks the server for usable coupons at payInfo.money; onNext prefers a coupon already
            // held in SELECTED_COUPONS over the one the server suggests.
            SdkContext.getInstance().addSubscription(UserApi.getInstance().getUserCanUseCouponCount((double) payInfo.money),
                    new BaseSubacriber<UserCanUseCouponJson>() {

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onNext(UserCanUseCouponJson json) {
                            super.onNext(json);

                            setTextColor(hd_txt_balance,
                                    _context.getResources().getColor(hd_pay_coupon_has_set));
                            if (null != json.coupon) {
                                // A choice made in the coupon picker stays in the cache, so coming
                                // back here keeps it; the server's coupon is stored only when
                                // nothing is cached.
                                CouponsJson c = (CouponsJson) Cache.getInstance().get(Cache.Key.SELECTED_COUPONS);
                                if (null == c) {
                                    c = json.coupon;
                                    Cache.getInstance().store(Cache.Key.SELECTED_COUPONS, c);
                                }

                                // An id above zero is a real coupon: with amount 5 and orderMoney
                                // 95 the row shows "-5", the price shows 95, and the id goes with
                                // the next order. Otherwise the full price returns and couponId is
                                // 0.
                                if (c != null && c.id > 0) {
                                    setText(hd_txt_balance, "-" + c.amount);
                                    setText(hd_txt_price, String.valueOf(c.orderMoney));
                                    couponId = c.id;
                                } else {
                                    setText(hd_txt_balance, "");
                                    setText(hd_txt_price, String.valueOf(payInfo.money));
                                    couponId = 0;
                                }
                            }
                            // Stored for the coupon picker even when json.coupon is null.
                            Cache.getInstance().store(Cache.Key.USER_CAN_USE_COUPONS, json);
                        }

                    });
            getView(hd_btn_pay_vip).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 跳转到选择优惠券
                    Bundle bundle = new Bundle();
                    // The picker receives the undiscounted price, not the discounted one shown on
                    // screen.
                    bundle.putInt("MONEY", payInfo.money);
                    startView(DialogViewFactory.VIEW_ID_COUPONS, bundle);
                }

            });
        }

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops repeated taps inside UI.isFastClick's window, so one tap starts at most
                // one order request.
                if (UI.isFastClick())
                    return;
                // 1.实名制
                if (v.getId() == hd_btn_pay_real_name) {
                    SdkStatic.onEvent("pay_realname", "前往实名制");
                    new RealNameDialog(SdkContext.getInstance().mActivity).show();
                    return;
                }

                // 2.微信支付 (网页支付)
                if (v.getId() == hd_btn_wx) {
                    SdkStatic.onEvent("pay_weixin", "微信-网页支付");
                    wxWebPay();
                    return;
                }

                // 3.支付宝
                if (v.getId() == hd_btn_alipay) {
                    SdkStatic.onEvent("pay_alipay", "支付宝");
                    aliPay();
                    return;
                }

                // 4.百分金豆
                if (v.getId() == hd_btn_beanpay) {
                    // Bound users see the confirmation screen. The listener is read only when
                    // confirm is pressed, so setting it after startView is enough. A null tip
                    // counts as not bound.
                    if (null != UserManager.getInstance().mUser.tip && UserManager.getInstance().mUser.tip.isBindMitanor) {
                        // beanNum is the order price; PayHintView multiplies it by the configured
                        // rate to show the bean total.
                        Bundle bundle = new Bundle();
                        bundle.putInt("beanNum", payInfo.money);
                        startView(DialogViewFactory.VIEW_ID_BEANPAY, bundle);
                        PayHintView.setOnPayConfirmLinstener(mConfirmLinstener);
                    } else {
                        startView(DialogViewFactory.VIEW_ID_BEANBIND);
                    }
                }
            }
        }, hd_btn_pay_real_name, hd_btn_wx, hd_btn_alipay, hd_btn_beanpay);

        getView(hd_btn_pay_kf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkContext.getInstance().mActivity.startActivity(Intents.openLink("https://android.mitanor.com/api/index.html"));
            }
        });

        // Must run before beanPay can succeed, because beanPay reports through Pay.callback
        // directly.
        Pay.init(payCallback);
    }

    /**
     * Places a bean order for the current price and coupon. On success it stores the order id and
     * calls onSucceed, which closes the dialog and reports onPay. On failure a message mentioning
     * the coupon keyword gets a long toast, any other message is toasted as is, and the coupon is
     * dropped.
     */
    private void beanPay() {
        showLoading();
        SdkContext.getInstance().addSubscription(
                UserApi.getInstance().payBean(String.valueOf(payInfo.serverNum),
                        payInfo.transNo,
                        String.valueOf(payInfo.money),
                        payInfo.ext,
                        payInfo.itemname,
                        couponId),
                new BaseSubacriber<RePayInfo>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (null != e && null != e.getMessage() && e.getMessage().contains("卡券"))
                        {
                            Toast toast = Toast.makeText(
                                    _context,
                                    "该卡券已被使用，请重新选择卡券，如果之前订单已取消支付可联系客服退还已用卡券",
                                    Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            UI.showToast(_context, e.getMessage());
                        }
                        cancelCoupons();
                        hideLoading();
                    }

                    @Override
                    public void onNext(RePayInfo entity) {
                        super.onNext(entity);
                        orderId = entity.order;
                        hideLoading();
                        // payCallback's onSucceed does not read the channel number.
                        Pay.callback.onSucceed(4);
                    }
                }
        );
    }

    /**
     * Restores the full price and clears the coupon on screen and in the cache. It stores an empty
     * CouponsJson rather than null, so a later lookup finds a non-null entry and does not adopt
     * the server's suggestion again. Does nothing without payInfo.
     */
    private void cancelCoupons() {
        if (null == payInfo)
            return;

        setText(hd_txt_balance, "");
        setText(hd_txt_price, String.valueOf(payInfo.money));
        couponId = 0;
        Cache.getInstance().store(Cache.Key.SELECTED_COUPONS, new CouponsJson());
    }

    /**
     * Returns the code of the first cached channel whose icon matches, or null when none matches
     * or no list is cached.
     */
    public String findChannelCode(String icon) {
        PayChannel payChannel = (PayChannel) Cache.getInstance().get(Cache.Key.PAY_CHANNEL);
        if (null != payChannel && payChannel.pay.size() > 0) {
            for (PayChannel.Channel ch : payChannel.pay) {
                if (TextUtils.equals(ch.icon, icon)) {
                    return ch.code;
                }
            }
        }
        return null;
    }

    @Override
    public void onDestory() {
        super.onDestory();
        PayHintView.setOnPayConfirmLinstener(null);
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        Cache.getInstance().store(Cache.Key.SELECTED_COUPONS, null);
    }

    /**
     * Places a WeChat web order and hands the returned URL to postUrl. Unlike aliPay, every
     * failure is also reported to the game as ERROR_PAYMENT_FAILURE. A message mentioning
     * real-name checks opens the real-name dialog only when the user has no idCard on record.
     */
    private void wxWebPay() {
        showLoading();
        SdkContext.getInstance().addSubscription(UserApi.getInstance().payWxWeb(String.valueOf(payInfo.serverNum),
                payInfo.transNo, String.valueOf(payInfo.money), payInfo.ext,
                payInfo.itemname, couponId), new BaseSubacriber<RePayInfo>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.e("wang>>>>", "e>>>>" + e.getMessage());
                if (null != e && null != e.getMessage() && e.getMessage().contains("卡券"))
                {
                    Toast toast = Toast.makeText(
                            _context,
                            "该卡券已被使用，请重新选择卡券，如果之前订单已取消支付可联系客服退还已用卡券",
                            Toast.LENGTH_LONG);
                    toast.show();

                    cancelCoupons();

                } else if (null != e && null != e.getMessage() && e.getMessage().contains("实名")) {
                    if (TextUtils.isEmpty(UserManager.getInstance().mUser.idCard)) {
                        RealNameDialog dialog = new RealNameDialog(SdkContext.getInstance().mActivity);
                        dialog.show();
                    }
                }
                hideLoading();
                SdkContext.getInstance().callback.onError(SdkCallback.ERROR_PAYMENT_FAILURE, e.getMessage());
            }

            @Override
            public void onNext(RePayInfo entity) {
                super.onNext(entity);
                orderId = entity.order;
                hideLoading();
                postUrl(entity.url);
            }
        });
    }

    /**
     * Places an Alipay order and passes the returned URL to Pay.alipay with the dialog's activity;
     * the outcome then arrives through payCallback. Failures only show feedback and are not
     * reported to the game here.
     */
    private void aliPay() {
        showLoading();
        SdkContext.getInstance().addSubscription(UserApi.getInstance().payAli(String.valueOf(payInfo.serverNum),
                payInfo.transNo, String.valueOf(payInfo.money), payInfo.ext,
                payInfo.itemname, couponId), new BaseSubacriber<RePayInfo>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.e("wang>>>>", "e>>>>" + e.getMessage());
                if (null != e && null != e.getMessage() && e.getMessage().contains("卡券")) {
                    Toast toast = Toast.makeText(
                            _context,
                            "该卡券已被使用，请重新选择卡券，如果之前订单已取消支付可联系客服退还已用卡券",
                            Toast.LENGTH_LONG);
                    toast.show();
                    cancelCoupons();
                } else if (null != e && null != e.getMessage() && e.getMessage().contains("实名")) {
                    if (TextUtils.isEmpty(UserManager.getInstance().mUser.idCard)) {
                        RealNameDialog dialog = new RealNameDialog(SdkContext.getInstance().mActivity);
                        dialog.show();
                    }
                }
                hideLoading();
            }

            @Override
            public void onNext(RePayInfo entity) {
                super.onNext(entity);
                orderId = entity.order;
                hideLoading();
                Pay.alipay(_dialog.activity, entity.url);
            }
        });
    }

    public void postUrl(String url) {
        showLoading();
        SdkContext.hasGoWX = false;
        SdkContext.hasGoAliWeb = false;

        if (url.contains("weixin://")) {
            hideLoading();
            ActivityUtils.callWeixinPay(_dialog.activity, url);
        } else if (isDebug) {
            _context.startActivity(Intents.openLink(url));
        } else {
            // Only one page exists at a time; the previous one is destroyed before it is replaced.
            if (null != webView) webView.destroy();
            webView = new WebView(_context);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                               SslError error) {
                    // Any certificate error cancels the load instead of continuing.
                    handler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    showLoading();
                    boolean bool = false;
                    if (url.contains("weixin://")) {
                        hideLoading();
                        ActivityUtils.callWeixinPay(_dialog.activity, url);
                        bool = true;
                    } else {
                        bool = super.shouldOverrideUrlLoading(view, url);
                    }
                    return bool;
                }
            });

            webView.loadUrl(url);
            if (null != timer) timer.cancel();
            timer = new Timer();
            // After 20000 ms, if neither hand-off flag is set, the page is torn down and a timeout
            // toast shown. The task runs on the Timer's thread, so the view work is posted to the
            // UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!SdkContext.hasGoWX && !SdkContext.hasGoAliWeb) {
                        //超时处理
                        _dialog.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("支付超时");
                                hideLoading();
                                if (null != webView) {
                                    webView.stopLoading();
                                    webView.destroy();
                                    webView = null;
                                }
                            }
                        });

                    }
                }
            }, 20000);
        }
    }

    /**
     * Stops the timeout, then queries the server for the order status, but only when an order
     * exists and a hand-off flag is set. Success goes to onPaySuccess of whichever Payback
     * SdkContext holds.
     */
    @Override
    public void onPayback() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        hideLoading();
        // Clearing the flags before the query means a second call does not start another query.
        if (!TextUtils.isEmpty(orderId) && (SdkContext.hasGoAliWeb || SdkContext.hasGoWX)) {
            SdkContext.hasGoWX = false;
            SdkContext.hasGoAliWeb = false;
            showLoading("正在查询订单结果，请稍后");
            SdkContext.getInstance().addSubscription(UserApi.getInstance().getPayOrderStatus(orderId),
                    new BaseSubacriber<Void>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            hideLoading();
                            SdkContext.getInstance().callback.onError(SdkCallback.ERROR_PAYMENT_FAILURE, e.getMessage());
                        }

                        @Override
                        public void onNext(Void entity) {
                            super.onNext(entity);
                            hideLoading();
                            if (null != SdkContext.getInstance().payback) {
                                SdkContext.getInstance().payback.onPaySuccess();
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onPaySuccess() {
        closeDialog();
        SdkContext.getInstance().callback.onPay(orderId, payInfo.transNo, payInfo.ext);
    }

    @Override
    public void onPayError() {
        SdkContext.getInstance().callback.onError(SdkCallback.ERROR_PAYMENT_FAILURE, "支付出错或支付取消");
        cancelCoupons();
    }
}
