/*
 * Exercises the SDK's payment flow end to end against the stub SdkBackend under Robolectric: each
 * test starts the example game, logs a guest in, calls SDK.pay and then drives the payment dialog
 * by view names. Results are checked in three places: the game's report strings, the backend's
 * order and account records, and the activities the game starts. Helpers build on each other in a
 * fixed order (login, then pay, then order), because pay needs a logged-in user and order needs
 * the payment page that pay opens.
 */
package com.mitanor.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitanor.example.Example;
import com.mitanor.example.ExampleGameActivity;
import com.mitanor.sdk.SDK;
import com.mitanor.sdk.account.DialogUtil;
import com.mitanor.sdk.account.DialogViewFactory;
import com.mitanor.sdk.activity.EnterGameActivity;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.dialog.RealNameDialog;
import com.mitanor.stub.SdkBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.mitanor.example.Example.backend;
import static com.mitanor.example.Example.click;
import static com.mitanor.example.Example.dialog;
import static com.mitanor.example.Example.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Kept so tests can pause and resume the game, which makes the SDK check an order after the
     * payment app returns.
     */
    private ActivityController<ExampleGameActivity> controller;
    private ExampleGameActivity game;
    /**
     * The backend's record of the logged-in player; tests change its binding, beans and coupons
     * directly to set up each case.
     */
    private SdkBackend.Account account;

    @Before
    public void setUp() {
        controller = Example.start(SdkBackend.GAME_ID);
        game = controller.get();
        // Every test waits here until the SDK has reported a finished init, so no test can call
        // login or pay too early.
        Example.waitForReport(game, "initSuccess");
    }

    @After
    public void tearDown() {
        Example.finishAll();
    }

    private void enterGame() {
        Example.enterGame(game, Example.started(game, EnterGameActivity.class).get(), 0);
    }

    /** A guest logs in and enters the game; bound to the platform client with these beans when asked. */
    private void login(boolean platformBound, int beans) {
        SDK.login(false);
        Dialog login = dialog();
        click(view(login, "hd_btn_one_key_login"));
        Example.waitFor(() -> !login.isShowing());
        enterGame();
        // The backend keys accounts by the SDK user id, so the account looked up here is the same
        // record the SDK uses for the rest of the test.
        account = backend.accounts.get(UserManager.getInstance().mUser.userId);
        account.platformBound = platformBound;
        account.beans = beans;
        if (platformBound) {
            // The login answer said unbound; a quick login brings the binding in.
            SDK.logout(true);
            SDK.login(true);
            Dialog quick = dialog();
            Example.waitFor(() -> !quick.isShowing());
            enterGame();
        }
    }

    /** The game asks to pay 6 yuan; the payment page opens. */
    private Dialog pay() {
        SDK.pay(6, "T100", "ext-1", "月卡", "s1");
        // SDK.pay returns before the page shows, so the helper waits on the dialog factory's
        // current view id rather than on the dialog.
        Example.waitFor(() -> DialogViewFactory.getCurrentViewId() == DialogViewFactory.VIEW_ID_PAYMENT);
        // The payment page lives in DialogUtil's shared dialog, which later helpers and clicks
        // reuse.
        return DialogUtil._dialog;
    }

    private String text(Dialog dialog, String name) {
        return Example.<TextView>view(dialog, name).getText().toString();
    }

    /** Taps the button, then waits for the order it makes. */
    private SdkBackend.Order order(Dialog payment, String button) {
        // Counting the orders before the click lets the wait below tell a new order apart from
        // ones made earlier in the test.
        int before = backend.orders.size();
        click(view(payment, button));
        Example.waitFor(() -> backend.orders.size() > before);
        // Takes the last entry the orders map iterates to as the order that this click made.
        return backend.orders.values().stream().reduce((a, b) -> b).get();
    }

    @Test
    public void weChatOrderPaidReachesTheGame() {
        login(false, 0);
        Dialog payment = pay();
        assertEquals("6", text(payment, "hd_txt_price"));
        SdkBackend.Order order = order(payment, "hd_btn_wx");
        // The pay button starts another activity, and the URL it carries is built from the order
        // id.
        Example.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("weixin://wap/pay?prepay_id=" + order.id, shadowOf(game).getNextStartedActivity().getDataString());

        backend.markPaid(order.id);
        // Nothing reports the payment until the game is paused and resumed, which is when the SDK
        // checks the order.
        controller.pause().resume();
        // The report joins the order id with the cp order "T100" and the ext value "ext-1" that
        // were passed to SDK.pay.
        Example.waitForReport(game, "onPay " + order.id + " T100 ext-1");
        assertFalse(payment.isShowing());
        assertEquals(6, order.amount);
    }

    @Test
    public void payNeedsALoginAndANetwork() {
        SDK.pay(6, "T100", "ext-1", "月卡", "s1");
        // Paying with no user logged in is refused with code 101 and no message.
        Example.waitForReport(game, "onError 101 null");
        login(false, 0);
        // With no active network info, the SDK reads the device as offline and refuses with code
        // 102.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SDK.pay(6, "T100", "ext-1", "月卡", "s1");
        Example.waitForReport(game, "onError 102 网络链接失败，请检查网络！");
    }

    @Test
    public void aResultWithNoPayResultIsLeftAlone() {
        // The intent carries no payment result, so the helper must neither report an error nor
        // crash.
        PayReultHelper.onResult(10, Activity.RESULT_OK, new Intent());
        Example.settle();
        assertFalse(game.reports.stream().anyMatch(r -> r.startsWith("onError 20")));
    }

    @Test
    public void alipayComesBackUnpaid() {
        login(false, 0);
        SdkBackend.Order order = order(pay(), "hd_btn_alipay");
        // When the alipay route comes back unpaid, the error message is the order id.
        Example.waitForReport(game, "onError 202 " + order.id);
        assertFalse(order.paid);
    }

    @Test
    public void anUnpaidWeChatOrderIsReportedAsAnError() {
        login(false, 0);
        order(pay(), "hd_btn_wx");
        Example.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        controller.pause().resume();
        // Unlike the alipay case, an unpaid order found on resume carries a text message rather
        // than the id.
        Example.waitForReport(game, "onError 202 订单未支付");
    }

    @Test
    public void beansPayFromTheBalanceUnlessShort() {
        // login(true, 50) binds the player and sets a balance of 50 beans, which is less than the
        // 60 a 6 yuan order costs.
        login(true, 50);
        Dialog payment = pay();
        click(view(payment, "hd_btn_beanpay"));
        assertEquals(DialogViewFactory.VIEW_ID_BEANPAY, DialogViewFactory.getCurrentViewId());
        // At 10 beans per yuan, 6 yuan costs 60 beans.
        assertEquals("需支付60个金豆", text(payment, "pay_num"));
        click(view(payment, "hd_btn_confirm"));
        Example.waitFor(() -> "金豆不足，需要60个金豆".equals(Example.toast()));
        // The short payment is refused before any charge, so the balance stays at 50.
        assertEquals(50, account.beans);

        account.beans = 80;
        SdkBackend.Order order = order(payment, "hd_btn_confirm");
        Example.waitForReport(game, "onPay " + order.id + " T100 ext-1");
        // With 80 beans, paying 60 leaves 20.
        assertEquals(20, account.beans);
    }

    @Test
    public void anUnboundPlayerIsAskedToBindForBeans() {
        login(false, 0);
        click(view(pay(), "hd_btn_beanpay"));
        // An unbound player gets the bind page instead of the bean page.
        assertEquals(DialogViewFactory.VIEW_ID_BEANBIND, DialogViewFactory.getCurrentViewId());
    }

    @Test
    public void theBestCouponIsTakenOffTheAmountCharged() {
        login(true, 0);
        Map<String, Object> coupon = backend.giveCoupon(account, "满5减2", 2, 5);
        Dialog payment = pay();
        // The "满5减2" coupon, worth 2 with a threshold of 5, is applied on its own: 6 - 2 = 4.
        Example.waitFor(() -> "4".equals(text(payment, "hd_txt_price")));
        assertEquals("-2", text(payment, "hd_txt_balance"));

        SdkBackend.Order order = order(payment, "hd_btn_wx");
        // The order records both the list price (money, 6) and the charged sum (amount, 4), plus
        // the coupon it used, which the backend marks as used.
        assertEquals(6, order.money);
        assertEquals(4, order.amount);
        assertEquals(coupon.get("id"), order.couponId);
        assertTrue((boolean) coupon.get("used"));
    }

    @Test
    public void theCouponListPicksClearsAndExchanges() {
        login(true, 100);
        backend.giveCoupon(account, "满5减2", 2, 5);
        // This coupon is on offer for 30 beans, so exchanging it out of 100 leaves 70.
        backend.offerCoupon("满6减3", 3, 6, 30);
        Dialog payment = pay();
        Example.waitFor(() -> "4".equals(text(payment, "hd_txt_price")));

        click(view(payment, "hd_btn_pay_vip"));
        Example.waitFor(() -> DialogViewFactory.getCurrentViewId() == DialogViewFactory.VIEW_ID_COUPONS);
        ListView list = view(payment, "hd_list");
        // The list loads after the page shows, so the wait covers both the adapter being set and
        // its row count.
        Example.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Building the third row's view gives access to its exchange button without scrolling the
        // list.
        View exchange = list.getAdapter().getView(2, null, list);
        click(view(exchange, "hd_btn_exchange"));
        // After the exchange the player owns two coupons: the one given and the one just bought.
        Example.waitFor(() -> account.coupons.size() == 2);
        assertEquals(70, account.beans);
        Example.waitFor(() -> DialogViewFactory.getCurrentViewId() == DialogViewFactory.VIEW_ID_PAYMENT);

        // The coupon already chosen is picked again: that clears it, and the full price is back.
        click(view(payment, "hd_btn_pay_vip"));
        ListView coupons = view(payment, "hd_list");
        Example.waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 4);
        // The second row is the coupon already in use, so choosing it again clears the discount
        // and the price goes back to 6.
        click(coupons.getAdapter().getView(1, null, coupons));
        Example.waitFor(() -> DialogViewFactory.getCurrentViewId() == DialogViewFactory.VIEW_ID_PAYMENT);
        Example.waitFor(() -> "6".equals(text(payment, "hd_txt_price")));
    }

    @Test
    public void aRealNameRefusalOpensTheRealNameForm() {
        login(false, 0);
        backend.realNameForPay = true;
        try {
            Dialog payment = pay();
            click(view(payment, "hd_btn_wx"));
            Example.waitForReport(game, "onError 202 根据规定，请先完成实名认证");
            // The backend's refusal alone opens a RealNameDialog, before the user taps anything.
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof RealNameDialog && d.isShowing()));

            // The payment page's own real-name button opens the same form as well.
            click(view(payment, "hd_btn_pay_real_name"));
            assertTrue(dialog() instanceof RealNameDialog);
        } finally {
            // realNameForPay lives on the shared backend, so it is reset in finally even if the
            // test fails.
            backend.realNameForPay = false;
        }
    }

    @Test
    public void theServiceButtonOpensItsPage() {
        login(false, 0);
        click(view(pay(), "hd_btn_pay_kf"));
        assertEquals("https://android.mitanor.com/api/index.html", shadowOf(game).getNextStartedActivity().getDataString());
    }
}
