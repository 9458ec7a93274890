/*
 * Robolectric tests for the floating-ball menu a player opens after login, and for the
 * personal-center, payment, gift, rebate, speed and swipe actions it offers. setUp logs in a guest
 * by one key, enters the game with the first sub-account, keeps the stub backend's record of that
 * user and closes any prompts, so each test starts with no dialog open. Tests open the menu
 * through the ball, then set fields on the stub account or backend tables to steer answers and
 * read them back to see what the SDK sent. Most checks wait on a condition because the SDK's
 * requests finish after the click.
 */
package com.mitanor.sdk.menu;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitanor.example.Example;
import com.mitanor.example.ExampleGameActivity;
import com.mitanor.sdk.SDK;
import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.account.DialogUtil;
import com.mitanor.sdk.account.DialogViewFactory;
import com.mitanor.sdk.activity.EnterGameActivity;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.dialog.ChangePasswordsDialog;
import com.mitanor.sdk.dialog.ChangePhoneDialog;
import com.mitanor.sdk.dialog.FloatingHintDialog;
import com.mitanor.sdk.dialog.GiftCardCopyDialog;
import com.mitanor.sdk.dialog.RealNameDialog;
import com.mitanor.sdk.dialog.SdkWarnDialog;
import com.mitanor.sdk.dialog.SetAccountDialog;
import com.mitanor.sdk.dialog.SpeedDialog;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.stub.SdkBackend;
import com.ssup.gamespeed.Speed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import static com.mitanor.example.Example.backend;
import static com.mitanor.example.Example.click;
import static com.mitanor.example.Example.dialog;
import static com.mitanor.example.Example.type;
import static com.mitanor.example.Example.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private ExampleGameActivity game;
    /**
     * The stub backend's record of the logged-in user; tests write to it to shape answers and read
     * it to see what the SDK sent.
     */
    private SdkBackend.Account account;

    @Before
    public void setUp() {
        game = Example.start(SdkBackend.GAME_ID).get();
        Example.waitForReport(game, "initSuccess");
        SDK.login(false);
        Dialog login = dialog();
        click(view(login, "hd_btn_one_key_login"));
        Example.waitFor(() -> !login.isShowing());
        Example.enterGame(game, Example.started(game, EnterGameActivity.class).get(), 0);
        account = backend.accounts.get(UserManager.getInstance().mUser.userId);
        // Entering the game can pop prompts; closing every one still showing keeps them from
        // covering the menu.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) d.dismiss();
        }
    }

    @After
    public void tearDown() {
        Example.finishAll();
    }

    /** The player taps the ball; the menu opens on its home tab. */
    private Dialog menu() {
        click(view(game, "floating_img"));
        Dialog menu = dialog();
        view(menu, "bottom_tab_host");
        return menu;
    }

    private String text(View root, String name) {
        return Example.<TextView>view(root, name).getText().toString();
    }

    private View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /**
     * ShadowDialog keeps all dialogs ever shown, so only those still showing count.
     */
    private boolean showing(Class<? extends Dialog> type) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing());
    }

    @Test
    public void theBallOpensTheMenuAndAShakeBringsItBackAfterHiding() {
        Dialog menu = menu();
        // An accelerometer is added to the shadow sensor manager before the ball is hidden.
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        click(view(menu, "bf_hidden_main_btn"));
        Dialog hint = dialog();
        assertTrue(hint instanceof FloatingHintDialog);
        click(view(hint, "hidden_btn"));
        assertNull(game.findViewById(MResource.getId(game, "floating_img")));

        // A still reading comes first; waiting until 100 ms of wall-clock time have passed puts it
        // apart in time from the strong reading on all three axes, after which the ball is back.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 0}).build());
        long end = System.currentTimeMillis() + 100;
        Example.waitFor(() -> System.currentTimeMillis() > end);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20, 20, 20}).build());
        assertNotNull(game.findViewById(MResource.getId(game, "floating_img")));
    }

    /** The menu is open on its home tab, and the personal center is open over it. */
    private Dialog personalCenter() {
        Dialog menu = menu();
        click(view(menu, "user_head_portrait"));
        view(menu, "bf_center_account_layout");
        return menu;
    }

    @Test
    public void theTabsSwitchTheContentAndCloseEndsTheMenu() {
        Dialog menu = menu();
        // The speed button is visible on the home tab.
        assertEquals(View.VISIBLE, view(menu, "bf_speed_main_btn").getVisibility());
        assertTrue(view(menu, "bottom_home_img").isSelected());
        // Each pair is a tab button and a view only that tab's content holds; home comes last so
        // the menu ends where it started.
        String[][] tabs = {{"bottom_open_service", "bf_view_pager"}, {"bottom_gift", "bf_gift_list"},
                {"bottom_game_recommend", "game_recommend_list"}, {"bottom_customer_service", "customer_service_webview"},
                {"bottom_merchandise", "home_scroll_view"}, {"bottom_home", "activity_guide"}};
        for (String[] tab : tabs) {
            click(view(menu, tab[0]));
            // A tab's "_img" view being selected marks it as the current tab.
            assertTrue(tab[0], view(menu, tab[0] + "_img").isSelected());
            view(menu, tab[1]);
        }
        click(view(menu, "bf_close_main_btn"));
        assertFalse(menu.isShowing());
    }

    @Test
    public void theHomeTabShowsThePlayerTheRebateAndTheActivities() {
        Dialog menu = menu();
        // With no nickname set, the player's name shows as the account id; the real-name label
        // shows the unverified text.
        assertEquals(String.valueOf(account.id), text(root(menu), "nike_name"));
        assertEquals("未实名认证", text(root(menu), "real_name"));
        assertEquals("QQ群：示例玩家群", text(root(menu), "qq_group_name"));
        // The rebate text arrives after a request, so the test waits for it to match the
        // backend's.
        Example.waitFor(() -> backend.rebateText.equals(text(root(menu), "bf_rebate_content")));
        ListView activities = view(menu, "activity_guide");
        Example.waitFor(() -> activities.getAdapter().getCount() == 2);

        // Tapping the first activity opens web content titled with its name.
        activities.performItemClick(null, 0, 0);
        Example.settle();
        assertEquals("新手攻略", text(root(menu), "webview_content_title"));
    }

    @Test
    public void setAnAccountName() {
        click(view(personalCenter(), "bf_center_account_layout"));
        Dialog set = dialog();
        assertTrue(set instanceof SetAccountDialog);
        // An empty name is refused with a toast before any request.
        click(view(set, "hd_btn_submit"));
        assertEquals("账户不能为空", Example.toast());
        type(root(set), "hd_edit_nickname", "player" + account.id);
        click(view(set, "hd_btn_submit"));
        Example.waitFor(() -> ("player" + account.id).equals(account.account));
        Example.waitFor(() -> "设置成功".equals(Example.toast()));
        // After success the local user's name matches the new account name.
        assertEquals("player" + account.id, UserManager.getInstance().mUser.user);
    }

    @Test
    public void setThenChangeThePassword() {
        Dialog menu = personalCenter();
        click(view(menu, "bf_change_password_layout"));
        Dialog first = dialog();
        assertTrue(first instanceof ChangePasswordsDialog);
        // With no password set the old-password row is hidden and only the new password is typed.
        assertEquals(View.GONE, view(first, "hd_ll_old_pwd").getVisibility());
        type(root(first), "hd_edit_sure_new_password", "first11");
        click(view(first, "hd_btn_submit"));
        Example.waitFor(() -> "first11".equals(account.password));

        click(view(menu, "bf_change_password_layout"));
        Dialog change = dialog();
        type(root(change), "hd_edit_old_password", "wrong11");
        type(root(change), "hd_edit_sure_new_password", "second2");
        click(view(change, "hd_btn_submit"));
        // The second time an old password is needed; a wrong one is refused by the backend with a
        // toast.
        Example.waitFor(() -> "原密码错误".equals(Example.toast()));
        type(root(change), "hd_edit_old_password", "first11");
        click(view(change, "hd_btn_submit"));
        Example.waitFor(() -> "second2".equals(account.password));
    }

    /**
     * Like the SMS helper in the account tests, but the number is already in its field: taps the
     * send button and returns the code the backend recorded.
     */
    private String code(Dialog dialog, String button, String phone) {
        click(view(dialog, button));
        Example.waitFor(() -> backend.smsTo(phone) != null);
        return backend.smsTo(phone);
    }

    @Test
    public void bindThenChangeThePhone() {
        Dialog menu = personalCenter();
        click(view(menu, "bf_center_phone_layout"));
        Dialog bind = dialog();
        assertTrue(bind instanceof ChangePhoneDialog);
        type(root(bind), "hd_edit_two_phone", "13900000001");
        click(view(bind, "hd_btn_submit"));
        // Submitting the number moves the dialog to its second step, where the code is sent.
        Example.waitFor(() -> view(bind, "hd_ll_setting_phone_2").getVisibility() == View.VISIBLE);
        String code = code(bind, "hd_btn_get_two_phone_code", "13900000001");
        // A code sure to differ from the real one ("111111" only when the real code is "000000")
        // must be refused first.
        type(root(bind), "hd_edit_two_code", code.equals("000000") ? "111111" : "000000");
        click(view(bind, "hd_btn_submit"));
        Example.waitFor(() -> "验证码错误".equals(Example.toast()));
        type(root(bind), "hd_edit_two_code", code);
        click(view(bind, "hd_btn_submit"));
        Example.waitFor(() -> "13900000001".equals(account.phone));
        Example.waitFor(() -> view(bind, "hd_txt_change_success").getVisibility() == View.VISIBLE);

        click(view(menu, "bf_center_phone_layout"));
        Dialog change = dialog();
        // With a phone bound, changing it starts by proving the old number with its own code.
        assertEquals(View.VISIBLE, view(change, "hd_ll_identity_phone").getVisibility());
        type(root(change), "hd_edit_one_code", code(change, "hd_btn_get_one_phone_code", "13900000001"));
        click(view(change, "hd_btn_submit"));
        Example.waitFor(() -> view(change, "hd_ll_setting_phone_1").getVisibility() == View.VISIBLE);
        // Another account already owning the new number makes the SDK show a warning first.
        SdkBackend.Account other = backend.newAccount();
        other.phone = "13900000002";
        type(root(change), "hd_edit_two_phone", "13900000002");
        click(view(change, "hd_btn_submit"));
        Example.waitFor(() -> showing(SdkWarnDialog.class));
        // Confirming the warning continues to the code step for the new number.
        click(view(dialog(), "hd_btn_warn_right"));
        assertEquals(View.VISIBLE, view(change, "hd_ll_setting_phone_2").getVisibility());
        type(root(change), "hd_edit_two_code", code(change, "hd_btn_get_two_phone_code", "13900000002"));
        click(view(change, "hd_btn_submit"));
        Example.waitFor(() -> "13900000002".equals(account.phone));
        // After the change the other account no longer holds the number.
        assertNull(other.phone);
    }

    @Test
    public void realNameNeedsAnEighteenCharacterIdCard() {
        click(view(personalCenter(), "bf_center_real_name_layout"));
        Dialog form = dialog();
        assertTrue(form instanceof RealNameDialog);
        type(root(form), "hd_edit_account_name", "张三");
        // Sixteen digits are refused with a toast before any request; the 18-character id is
        // accepted and stored on the backend account.
        type(root(form), "hd_edit_id_card", "1101051949123100");
        click(view(form, "submit"));
        assertEquals("请输入正确的身份证号码", Example.toast());
        type(root(form), "hd_edit_id_card", "11010519491231002X");
        click(view(form, "submit"));
        Example.waitFor(() -> "11010519491231002X".equals(account.idCard));
        Example.waitFor(() -> "实名制认证成功！".equals(Example.toast()));
    }

    @Test
    public void withoutThePlatformClientItsPageOpens() {
        // Without the platform client installed, the tap opens its download page in an outside
        // activity and shows a toast.
        click(view(personalCenter(), "bf_bind_client_layout"));
        assertEquals("https://a.download.example/app/10301.html", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals("请安装最新版示例市场客户端", Example.toast());
    }

    @Test
    public void expenseRecordsListThePaidOrders() {
        Dialog menu = personalCenter();
        click(view(menu, "expense_record_layout"));
        // With no paid orders the records page shows its empty view.
        Example.waitFor(() -> view(menu, "no_pay_record").getVisibility() == View.VISIBLE);

        click(view(menu, "bf_expense_record_back"));
        SDK.pay(6, "T9", "e", "月卡", "s1");
        Example.waitFor(() -> DialogViewFactory.getCurrentViewId() == DialogViewFactory.VIEW_ID_PAYMENT);
        // The payment view is hosted by DialogUtil's dialog, which is where the pay buttons are
        // found.
        Dialog pay = DialogUtil._dialog;
        int before = backend.orders.size();
        click(view(pay, "hd_btn_wx"));
        Example.waitFor(() -> backend.orders.size() > before);
        // Choosing a payment method creates an order on the backend; marking every order paid
        // makes it appear as one record of the 6 from the pay call.
        backend.orders.values().forEach(o -> o.paid = true);
        click(view(menu, "expense_record_layout"));
        ListView records = view(menu, "expense_record_list");
        Example.waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
        assertEquals("6元", text(records.getAdapter().getView(0, null, records), "pay_money"));
    }

    @Test
    public void theRebateOfTheDayIsShownAndApplied() {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        java.util.Map<String, Object> rebate = new java.util.LinkedHashMap<>();
        rebate.put("game", "示例游戏");
        rebate.put("money", "128");
        rebate.put("qufu", "1服");
        rebate.put("role", "无名");
        rebate.put("role_id", "r1");
        // The backend looks a rebate up by the selected child id, "|" and today's date as
        // yyyy-MM-dd.
        backend.rebates.put(UserManager.getInstance().mUser.selectChildID + "|" + today, rebate);
        Dialog menu = menu();
        click(view(menu, "bf_apply_rebate"));
        Example.waitFor(() -> "128".equals(text(root(menu), "rebate_recharge_num")));
        assertEquals("1服", text(root(menu), "rebate_game_area"));

        click(view(menu, "rebate_submit"));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // Submitting copies text that contains the amount to the clipboard and then opens the kf
        // page in the menu's web view.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("128"));
        Example.settle();
        assertEquals(backend.url() + "/kf.html", Example.<android.webkit.WebView>view(root(menu), "webview_content").getUrl());
    }

    @Test
    public void aGiftCodeIsTakenOnceAndCopied() {
        backend.addCard("新手礼包", "元宝x100", 3);
        Dialog menu = menu();
        click(view(menu, "bottom_gift"));
        ListView gifts = view(menu, "bf_gift_list");
        Example.waitFor(() -> gifts.getAdapter().getCount() == backend.cards.size());
        // The card just added is the last row, since the list holds one row per backend card.
        View row = gifts.getAdapter().getView(backend.cards.size() - 1, null, gifts);
        click(view(row, "receive_gift"));
        Example.waitFor(() -> showing(GiftCardCopyDialog.class));
        Dialog copy = dialog();
        String code = text(root(copy), "hd_txt_card");
        assertTrue(code.startsWith("GIFT"));
        // Copying puts exactly the shown code on the clipboard.
        click(view(copy, "hd_btn_copy"));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Taking the same card twice is refused by the backend with a toast.
        click(view(row, "receive_gift"));
        Example.waitFor(() -> "您已领取过该礼包".equals(Example.toast()));
    }

    @Test
    public void theServerListsShowOpenedAndUpcoming() {
        Dialog menu = menu();
        click(view(menu, "bottom_open_service"));
        // The list's adapter is set after the server list loads, so both the adapter and its count
        // are waited for.
        Example.waitFor(() -> {
            ListView list = view(menu, "service_list");
            return list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        ListView opened = view(menu, "service_list");
        assertEquals("1服 开天辟地", text(opened.getAdapter().getView(0, null, opened), "game_service_name"));
        // The upcoming button switches the pager to page 1.
        view(menu, "unopened_service_btn").performClick();
        Example.settle();
        assertEquals(1, Example.<android.support.v4.view.ViewPager>view(root(menu), "bf_view_pager").getCurrentItem());
    }

    @Test
    public void aRecommendedGameOpensItsPage() {
        Dialog menu = menu();
        click(view(menu, "bottom_game_recommend"));
        ListView games = view(menu, "game_recommend_list");
        Example.waitFor(() -> games.getAdapter().getCount() == 1);
        // Tapping the recommended game opens its page under the backend's URL.
        games.performItemClick(games.getAdapter().getView(0, null, games), 0, 0);
        assertEquals(backend.url() + "/games/2.html", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSpeedStepsBetweenMinusOneAndTen() {
        Dialog menu = menu();
        click(view(menu, "bf_speed_main_btn"));
        Dialog speed = dialog();
        assertTrue(speed instanceof SpeedDialog);
        // One step down from the start gives -1, shown as "X -1"; another step down is refused at
        // the lower limit with a toast.
        click(view(speed, "hd_btn_del"));
        assertEquals("X -1", text(root(speed), "hd_txt_speed_num"));
        assertEquals(-1, Speed.getInstance().getSpeed());
        click(view(speed, "hd_btn_del"));
        assertEquals("已达减速下限", Example.toast());
        // Stepping up from -1 lands on 1, skipping 0.
        click(view(speed, "hd_btn_add"));
        assertEquals(1, Speed.getInstance().getSpeed());
    }

    @Test
    public void customerServiceSendsQqLinksToQq() {
        Dialog menu = menu();
        click(view(menu, "bottom_customer_service"));
        android.webkit.WebView page = view(menu, "customer_service_webview");
        // The customer-service page loads a fixed URL.
        assertEquals("https://service.example/api/index.html", page.getUrl());
        // A mqqwpa: link is handed over to an outside app; with none installed the SDK shows a
        // toast.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mqqwpa://im/chat?uin=1");
        assertEquals("请安装最新版手机QQ", Example.toast());
    }

    @Test
    public void theBindCheckThenTheBalanceRefresh() {
        // A bound account with 42 beans lets bean pay pass the bind check and gives the balance to
        // show.
        account.platformBound = true;
        account.beans = 42;
        SDK.pay(6, "T9", "e", "月卡", "s1");
        Example.waitFor(() -> DialogViewFactory.getCurrentViewId() == DialogViewFactory.VIEW_ID_PAYMENT);
        Dialog pay = DialogUtil._dialog;
        click(view(pay, "hd_btn_beanpay"));
        click(view(pay, "hd_btn_2bind"));
        // The bind check answer sets the local tip flag, which is waited for before the dialog is
        // closed.
        Example.waitFor(() -> UserManager.getInstance().mUser.tip.isBindMitanor);
        pay.dismiss();

        Dialog menu = personalCenter();
        click(view(menu, "bf_center_balance_refresh"));
        // The balance shows a second after the answer.
        Example.waitFor(() -> {
            // Each poll moves the main looper 100 ms on, so the delayed update of the balance gets
            // to run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return "已刷新".equals(Example.toast());
        });
        assertEquals("42", text(root(menu), "bf_center_balance"));
    }

    /**
     * Sends a left or right drag along y = 10: DOWN at from, then MOVE and UP at to, 50 ms apart.
     */
    private static void drag(View view, float from, float to) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void aSwipeLeftPastAFifthClosesTheMenu() {
        Dialog menu = menu();
        View panel = (View) view(menu, "realcontent").getParent();
        int width = panel.getWidth();
        assertTrue(width > 0);
        // For a 1000-pixel panel the first drag moves 100 pixels left and leaves the menu open;
        // the second moves about 333 pixels and closes it.
        drag(panel, width / 2f, width / 2f - width / 10f);
        assertTrue(menu.isShowing());
        drag(panel, width / 2f, width / 2f - width / 3f);
        assertFalse(menu.isShowing());
    }
}
