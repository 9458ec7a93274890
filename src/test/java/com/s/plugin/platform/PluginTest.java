/*
 * Tests the platform plugin that wraps the SDK inside ExamplePluginActivity, using both stub
 * servers: PlatformBackend for the platform's calls and SdkBackend for the SDK's. The game
 * activity keeps two parallel lists: game.actions holds each callback's action code, and
 * game.infos holds the info map at the same index, so a test finds a callback's data with
 * actions.indexOf. The action codes the tests wait on are: 1 after start, 3 with a login session,
 * 4 for a refused login, 5 after an account switch, 7 and 8 after a payment, and 13 for the
 * anti-addiction answer. The login helpers need real and looper time because the platform
 * throttles login requests.
 */
package com.s.plugin.platform;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitanor.example.Example;
import com.mitanor.example.ExamplePluginActivity;
import com.mitanor.sdk.SDK;
import com.mitanor.sdk.account.DialogUtil;
import com.mitanor.sdk.account.DialogViewFactory;
import com.mitanor.sdk.account.ExitDialog;
import com.mitanor.sdk.account.QuickLoginProgress;
import com.mitanor.sdk.activity.EnterGameActivity;
import com.mitanor.stub.PlatformBackend;
import com.mitanor.stub.SdkBackend;
import com.s.core.plugin.platform.PlatformPlugin;
import com.s.core.util.ConfigManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static com.mitanor.example.Example.backend;
import static com.mitanor.example.Example.click;
import static com.mitanor.example.Example.dialog;
import static com.mitanor.example.Example.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    /**
     * The platform server stub is one shared instance, so its orders, events and busy count build
     * up across calls within a test.
     */
    private final PlatformBackend platformServer = PlatformBackend.shared();
    private ActivityController<ExamplePluginActivity> controller;
    private ExamplePluginActivity game;
    private PlatformPlugin platform;

    @Before
    public void setUp() {
        controller = Example.startPlugin();
        game = controller.get();
        platform = game.platform();
        // Action 1 marks the plugin as ready; every test starts after it.
        Example.waitFor(() -> game.actions.contains(1));
    }

    @After
    public void tearDown() {
        Example.finishAll();
    }

    private void waitForAction(int action) {
        Example.waitFor(() -> game.actions.contains(action));
    }

    /**
     * The game asks for a login; the SDK's login comes up two seconds later. A login the game
     * asked for before, in an earlier start, is asked for again by the platform itself once the
     * SDK is ready; the platform drops a request within two seconds of the one before.
     */
    private Dialog askLogin() {
        try {
            // Real time must pass the platform's two-second window before the looper is idled.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // If the platform has already brought the login up by itself, asking again would fall
        // inside the window and be dropped, so doLogin is called only when no login is showing.
        if (DialogUtil._dialog == null || !DialogUtil._dialog.isShowing()) {
            platform.doLogin();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        return DialogUtil._dialog;
    }

    /** A guest takes the one-key login and enters the game; this runs before they choose. */
    private SdkBackend.Account loginAsGuest(java.util.function.Consumer<SdkBackend.Account> beforeEntering) {
        Dialog login = askLogin();
        click(view(login, "hd_btn_one_key_login"));
        Example.waitFor(() -> !login.isShowing());
        // The enter activity is fetched before the callback runs, so that changes to the account
        // land before the platform checks the login.
        EnterGameActivity enter = Example.started(game, EnterGameActivity.class).get();
        SdkBackend.Account account = backend.accounts.get(com.mitanor.sdk.data.UserManager.getInstance().mUser.userId);
        // This runs before the game is entered, which is when the platform verifies the login, so
        // a change made here (such as a revoked token) affects that check.
        beforeEntering.accept(account);
        Example.enterGame(enter, 0);
        return account;
    }

    private SdkBackend.Account loginAsGuest() {
        return loginAsGuest(account -> { });
    }

    private Map<String, String> role(String name) {
        Map<String, String> role = new HashMap<>();
        role.put("roleId", "r1");
        role.put("roleName", name);
        role.put("roleLevel", "3");
        role.put("vipLevel", "0");
        role.put("zoneId", "s1");
        role.put("zoneName", "一区");
        role.put("balance", "0");
        // The platform server reports these values as level and isnew in its role event.
        role.put("isNewRole", "1");
        return role;
    }

    @Test
    public void loadingAttachesAndStartsTheSdk() {
        assertTrue(SDK.isInited());
        // The name is compared as it stands, to show the plugin loaded this platform.
        assertEquals("byfenwang", platform.getPlatformName());
        Example.waitFor(() -> !platformServer.events("init").isEmpty());
    }

    @Test
    public void theSplashCoversTheGameForTwoSeconds() {
        ViewGroup content = game.findViewById(android.R.id.content);
        ImageView splash = (ImageView) content.getChildAt(0);
        assertTrue(splash.getDrawable() != null && splash.getVisibility() == View.VISIBLE);
        // Two seconds on the looper clock are enough to hide the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void aVerifiedLoginGivesTheGameItsSession() {
        SdkBackend.Account account = loginAsGuest();
        waitForAction(3);
        Map<String, String> session = game.infos.get(game.actions.indexOf(3));
        // The session takes its userId from the account's first child and its platformUserId from
        // the account id with a "p" in front, and getUser returns the same map.
        assertEquals(account.children.get(0).get("user_id"), session.get("userId"));
        assertEquals("p" + account.id, session.get("platformUserId"));
        assertEquals(session, platform.getUser());
    }

    @Test
    public void aRefusedLoginIsAFailureAndABusyServerIsAskedAgain() throws Exception {
        // A "revoked" check_token on the first child makes the platform server refuse the login,
        // which the game receives as action 4 with code 401.
        loginAsGuest(account -> account.children.get(0).put("check_token", "revoked"));
        waitForAction(4);
        assertEquals("401", game.infos.get(game.actions.indexOf(4)).get("code"));

        // A busy answer is asked again once, on its own: the SDK's quick login comes up again.
        platformServer.busy = 1;
        SDK.logout(true);
        Dialog again = DialogUtil._dialog;
        click(view(again, "hd_btn_normal_login"));
        Example.waitFor(() -> !again.isShowing());
        // Sleeping again gets past the throttle window before the game is entered.
        Thread.sleep(2100);
        Example.enterGame(Example.started(game, EnterGameActivity.class).get(), 0);
        Example.waitFor(() -> platformServer.busy == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The retry shows a QuickLoginProgress; once it closes, another enter screen has opened,
        // and entering it gives the session.
        Example.waitFor(() -> DialogUtil._dialog instanceof QuickLoginProgress && !DialogUtil._dialog.isShowing());
        Example.enterGame(Example.started(game, EnterGameActivity.class).get(), 0);
        waitForAction(3);
    }

    @Test
    public void anAccountSwitchLogsOutAndOpensTheLogin() {
        loginAsGuest();
        waitForAction(3);
        platform.doAccountSwitch();
        waitForAction(5);
        // After a switch the plugin has cleared its user and opened the normal login page.
        assertNull(platform.getUser());
        assertTrue(DialogUtil._dialog.isShowing());
        assertEquals(DialogViewFactory.VIEW_ID_NORMAL_LOGIN, DialogViewFactory.getCurrentViewId());
    }

    private Map<String, String> pay(String price) {
        Map<String, String> pay = new HashMap<>();
        pay.put("productPrice", price);
        pay.put("productCount", "1");
        pay.put("coinRate", "10");
        pay.put("coinName", "元宝");
        pay.put("payType", "0");
        pay.put("extInfo", "x1");
        return pay;
    }

    @Test
    public void aPaymentGoesThroughTheOrderAndTheSdk() {
        loginAsGuest();
        waitForAction(3);
        platform.doPay(pay("6"));
        waitForAction(8);
        // A payment made before setRoleInfo fails with action 8.
        assertEquals("角色信息为空，未调用setRoleInfo?", game.infos.get(game.actions.indexOf(8)).get("message"));

        platform.setRoleInfo(role("勇士"));
        // Clearing both lists keeps them parallel and lets the next check read index 0 as the new
        // failure.
        game.actions.clear();
        game.infos.clear();
        platform.doPay(pay("0"));
        waitForAction(8);
        assertEquals("支付信息中productPrice必须大于0", game.infos.get(0).get("message"));

        int orders = platformServer.orders.size();
        platform.doPay(pay("6"));
        Example.waitFor(() -> platformServer.orders.size() > orders
                && DialogViewFactory.getCurrentViewId() == DialogViewFactory.VIEW_ID_PAYMENT);
        Map<String, String> order = platformServer.orders.values().stream().reduce((a, b) -> b).get();
        // The price "6" is sent as amount "6.0", and psid is the zoneId "s1" from setRoleInfo.
        assertEquals("6.0", order.get("amount"));
        assertEquals("s1", order.get("psid"));
        int sdkOrders = backend.orders.size();
        click(view(DialogUtil._dialog, "hd_btn_wx"));
        Example.waitFor(() -> backend.orders.size() > sdkOrders);
        SdkBackend.Order paid = backend.orders.values().stream().reduce((a, b) -> b).get();
        // The SDK order made from the platform order has a money value of 6.
        assertEquals(6, paid.money);
        Example.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        backend.markPaid(paid.id);
        controller.pause().resume();
        waitForAction(7);
    }

    @Test
    public void roleReportsAreCheckedAndSent() throws Exception {
        loginAsGuest();
        waitForAction(3);
        platform.setRoleInfo(role("勇士"));
        Example.waitFor(() -> !platformServer.events("role").isEmpty());
        // The check reads the most recent role event, since earlier tests or calls can leave
        // others in the list.
        Map<String, String> event = platformServer.events("role").get(platformServer.events("role").size() - 1);
        assertEquals("3", event.get("level"));
        assertEquals("1", event.get("isnew"));
        assertEquals("勇士", event.get("rolename"));

        int levels = platformServer.events("gamelevelchange").size();
        int names = platformServer.events("rolenamechange").size();
        platform.onRoleLevelUpgrade(4);
        platform.onRoleNameUpdate("新名字");
        Example.waitFor(() -> platformServer.events("rolenamechange").size() > names);
        // Taking the count before the calls means index levels and index names point at the first
        // events these calls add.
        assertEquals("4", platformServer.events("gamelevelchange").get(levels).get("rolelevel"));
        assertEquals("新名字", platformServer.events("rolenamechange").get(names).get("rolename"));

        platform.setRoleInfo(role(""));
        // Outside debug mode an empty role name only shows a toast.
        assertEquals("角色信息->角色名为空", Example.toast());

        // In debug mode the same mistake stops the game.
        Field config = ConfigManager.class.getDeclaredField("config");
        config.setAccessible(true);
        // The config is swapped by reflection for a copy with debug set to true; the saved object
        // is put back in finally so later tests get the normal config.
        JSONObject saved = (JSONObject) config.get(ConfigManager.getInstance());
        config.set(ConfigManager.getInstance(), new JSONObject(saved.toString()).put("debug", true));
        try {
            // A new wrapper reads the swapped config, and in debug mode it throws with the same
            // text the toast shows.
            new SPlatformWrapper().setRoleInfo(role(""));
            fail("debug mode lets an empty role name through");
        } catch (RuntimeException e) {
            assertEquals("角色信息->角色名为空", e.getMessage());
        } finally {
            config.set(ConfigManager.getInstance(), saved);
        }
    }

    @Test
    public void exitAndTheBackKeyAskFirst() {
        platform.doExit();
        assertTrue(DialogUtil._dialog instanceof ExitDialog && DialogUtil._dialog.isShowing());
        click(view(DialogUtil._dialog, "hd_btn_no_exit"));
        // The back key opens the same exit dialog that doExit opened, after the first was closed
        // with the no-exit button.
        game.onBackPressed();
        assertTrue(DialogUtil._dialog instanceof ExitDialog && DialogUtil._dialog.isShowing());
    }

    @Test
    public void theAntiAddictionQueryAnswers() {
        platform.doAntiAddictionQuery();
        Example.settle();
        // Before any login the query gives no answer at all.
        assertFalse(game.actions.contains(13));
        loginAsGuest();
        waitForAction(3);
        platform.doAntiAddictionQuery();
        // Once logged in, the answer comes back synchronously with result "2", so no wait is
        // needed.
        assertEquals("2", game.infos.get(game.actions.indexOf(13)).get("result"));
    }

    @Test
    public void theLifecycleReachesTheSdkAndAReturnStartsItAgain() {
        loginAsGuest();
        waitForAction(3);
        controller.pause().stop().destroy();
        // Destroying the activity shuts the SDK down and clears the platform user.
        assertFalse(SDK.isInited());
        assertNull(platform.getUser());

        // A fresh start inits the SDK again and sends action 1 once more.
        game = Example.startPlugin().get();
        Example.waitFor(() -> game.actions.contains(1));
        assertTrue(SDK.isInited());
    }
}
