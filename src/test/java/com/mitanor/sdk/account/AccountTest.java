/*
 * Robolectric tests drive the SDK's account flows end to end against the stub backend, from the
 * login dialogs through the enter-game screen to what the game activity is told. Each test starts
 * on a new game activity that has already reported init success, and ends with every activity
 * finished. The private helpers chain SDK calls, clicks in the current dialog and lookups in the
 * backend, so a test can reach a logged-in state in one call. Results are checked in three places:
 * the game's login map and report list, the SDK's UserManager, and the accounts and requests the
 * stub backend recorded. Calls must keep their order: login only after init, and a new login only
 * after a logout.
 */
package com.mitanor.sdk.account;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mitanor.example.Example;
import com.mitanor.example.ExampleGameActivity;
import com.mitanor.sdk.SDK;
import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.activity.EnterGameActivity;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.db.UserDb;
import com.mitanor.sdk.dialog.ChangePasswordsDialog;
import com.mitanor.sdk.dialog.ChangePhoneDialog;
import com.mitanor.sdk.dialog.RealNameDialog;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.prefs.SdkPrefs;
import com.mitanor.sdk.dialog.NoticeDialog;
import com.mitanor.stub.SdkBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.mitanor.example.Example.backend;
import static com.mitanor.example.Example.click;
import static com.mitanor.example.Example.dialog;
import static com.mitanor.example.Example.type;
import static com.mitanor.example.Example.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The activity under test; tests read its login map and reports, and
     * onlineTimeIsReportedWhileLoggedIn replaces it with a second start.
     */
    private ExampleGameActivity game;

    /**
     * Waiting for the init report here means every test body runs after the SDK has told the game
     * it is ready.
     */
    @Before
    public void setUp() {
        game = Example.start(SdkBackend.GAME_ID).get();
        Example.waitForReport(game, "initSuccess");
    }

    /**
     * Finishing every activity lets the next setUp start a new game instance instead of finding an
     * old one.
     */
    @After
    public void tearDown() {
        Example.finishAll();
    }

    /**
     * The decor view is the search root that type(...) gets for edit fields, while view(...) is
     * handed the dialog itself.
     */
    private View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /**
     * Only meaningful after a login has closed its dialog, since the enter screen is looked up as
     * an activity started from the game.
     */
    private ActivityController<EnterGameActivity> enterScreen() {
        return Example.started(game, EnterGameActivity.class);
    }

    /** Waits for the login dialog to close, then enters the game with the first sub-account. */
    private void enterGame(Dialog login) {
        Example.waitFor(() -> !login.isShowing());
        Example.enterGame(game, enterScreen().get(), 0);
    }

    /**
     * Returns the stub backend's record for the logged-in user, so a test can change it (phone, id
     * card, token) to steer what the server answers next time.
     */
    private SdkBackend.Account loginAsGuest() {
        SDK.login(false);
        // On a device with no saved user the form must open on the one-key view, or the button
        // clicked below would not be found.
        assertEquals(DialogViewFactory.VIEW_ID_ONEKEY_LOGIN, DialogViewFactory.getCurrentViewId());
        Dialog dialog = dialog();
        click(view(dialog, "hd_btn_one_key_login"));
        enterGame(dialog);
        return backend.accounts.get(UserManager.getInstance().mUser.userId);
    }

    /** Logs the player out and in again by quick login, up to the enter-game screen. */
    private EnterGameActivity quickLogin() {
        // logout(true) comes first so that login(true) takes the quick path for the last user; a
        // prior login is needed so a last user exists.
        SDK.logout(true);
        SDK.login(true);
        Dialog quick = dialog();
        Example.waitFor(() -> !quick.isShowing());
        // No sub-account is chosen here, so the caller can still act on the enter screen.
        return enterScreen().get();
    }

    /** Logs the game's player out, then opens the login UI. */
    private Dialog relogin() {
        // Logging out first makes login(false) show the form again; with a saved user it opens on
        // the normal-login view.
        SDK.logout(true);
        SDK.login(false);
        return dialog();
    }

    /**
     * Types the number, taps the send button and returns the code the stub backend recorded for
     * that number, so the test can type back the real code without knowing how it is made.
     */
    private String sms(Dialog dialog, String phoneField, String button, String phone) {
        type(root(dialog), phoneField, phone);
        click(view(dialog, button));
        Example.waitFor(() -> backend.smsTo(phone) != null);
        return backend.smsTo(phone);
    }

    @Test
    public void oneKeyLoginGivesTheGameTheChosenSubAccount() {
        SdkBackend.Account account = loginAsGuest();

        Map<String, Object> child = account.children.get(0);
        assertEquals(child.get("user_id"), game.login.get("userId"));
        assertEquals(child.get("check_token"), game.login.get("token"));
        assertEquals("0", game.login.get("isRealCheck"));
        // A non-null parent means the floating ball was attached to a view tree once the game was
        // entered.
        assertNotNull(view(game, "floating_img").getParent());
        assertTrue(UserDb.DbOpenHelper.DATABASE_PATH.endsWith("/files/user_db/user.db"));
    }

    @Test
    public void aFailedOneKeyRegistrationIsShownOnce() {
        // Holding the backend's monitor keeps this removal from interleaving with any code that
        // synchronizes on the same object.
        synchronized (backend) {
            backend.devices.remove(SdkPrefs.getActiveId());
        }
        // The baseline is taken before login so the +1 check below counts only this attempt.
        int registrations = backend.requests("/auth/reg_guest.api").size();
        SDK.login(false);
        click(view(dialog(), "hd_btn_one_key_login"));
        Example.waitForReport(game, "onError 999 device id 未激活");
        // Letting pending looper work run first means a retry or a second error dialog would
        // already show up before the asserts.
        Example.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(registrations + 1, backend.requests("/auth/reg_guest.api").size());
    }

    @Test
    public void aPageWithNoViewOpensNothing() {
        // Building the dialog straight on the real-name view id and showing it must not throw.
        Dialog page = new WrapContentDialog(game, DialogViewFactory.VIEW_ID_REAL_NAME);
        page.show();
        assertTrue(page.isShowing());
    }

    @Test
    public void registerThenLogInByIdAndPassword() {
        SDK.login(false);
        Dialog dialog = dialog();
        click(view(dialog, "hd_btn_register_and_accept"));
        // The accept link on the first login view starts an activity whose data is the agreement
        // page under the backend's URL.
        assertEquals(backend.url() + "/agreement.html", shadowOf(game).getNextStartedActivity().getDataString());
        click(view(dialog, "hd_txt_other_login"));
        dialog = dialog();
        click(view(dialog, "hd_btn_phone_register"));
        // "Other login" first switches to phone login, and the register button there brings the
        // register view into the same dialog.
        assertEquals(DialogViewFactory.VIEW_ID_REGISTER, DialogViewFactory.getCurrentViewId());

        // Five characters break the 6 to 16 password rule, so the SDK answers with a toast before
        // any request.
        type(root(dialog), "hd_edit_pwd", "12345");
        click(view(dialog, "hd_btn_quick_login"));
        assertEquals("密码格式不正确！请输入6到16位长度的密码", Example.toast());
        type(root(dialog), "hd_edit_pwd", "secret1");
        click(view(dialog, "hd_btn_quick_login"));
        enterGame(dialog);
        // The backend-assigned id is kept as text so it can be typed as the account name on the
        // next login.
        String id = String.valueOf(UserManager.getInstance().mUser.userId);

        // With a saved user the form now opens on normal login, not on one-key login.
        dialog = relogin();
        assertEquals(DialogViewFactory.VIEW_ID_NORMAL_LOGIN, DialogViewFactory.getCurrentViewId());
        type(root(dialog), "hd_edit_phone_or_name", id);
        // A wrong password reaches the backend, whose error is passed to the game as onError 999
        // with its message.
        type(root(dialog), "hd_edit_pwd", "wrong12");
        click(view(dialog, "hd_btn_normal_login"));
        Example.waitForReport(game, "onError 999 账号或密码错误");
        type(root(dialog), "hd_edit_pwd", "secret1");
        click(view(dialog, "hd_btn_normal_login"));
        enterGame(dialog);
        // Logging in by id and password must land on the same user that registration created.
        assertEquals(id, String.valueOf(UserManager.getInstance().mUser.userId));
    }

    @Test
    public void phoneLoginWithTheSmsCode() {
        SDK.login(false);
        click(view(dialog(), "hd_txt_other_login"));
        Dialog dialog = dialog();
        assertEquals(DialogViewFactory.VIEW_ID_PHONE_LOGIN, DialogViewFactory.getCurrentViewId());

        // "1234" is no valid phone, so login is refused with a toast and the send-code button
        // stays disabled.
        type(root(dialog), "hd_edit_phone", "1234");
        type(root(dialog), "hd_edit_code", "1234");
        click(view(dialog, "hd_btn_phone_login"));
        assertEquals("请输入正确的手机号！", Example.toast());
        assertFalse(view(dialog, "hd_btn_get_phone_dode").isEnabled());

        // After sending, the send-code button is checked again and is still disabled.
        String code = sms(dialog, "hd_edit_phone", "hd_btn_get_phone_dode", "13800000001");
        assertFalse(view(dialog, "hd_btn_get_phone_dode").isEnabled());
        // Picks a code sure to differ from the real one: "000000" unless the real code is
        // "000000", then "111111"; a real "482913" gives "000000".
        type(root(dialog), "hd_edit_code", code.equals("000000") ? "111111" : "000000");
        click(view(dialog, "hd_btn_phone_login"));
        Example.waitForReport(game, "onError 999 验证码错误");
        type(root(dialog), "hd_edit_code", code);
        click(view(dialog, "hd_btn_phone_login"));
        enterGame(dialog);
        // The backend account of the logged-in user must now carry the number used to log in.
        assertEquals("13800000001", backend.accounts.get(UserManager.getInstance().mUser.userId).phone);
    }

    @Test
    public void pickASavedAccountOrRemoveIt() {
        SdkBackend.Account account = loginAsGuest();
        Dialog dialog = relogin();
        // The user-list button opens a popup whose content is a ListView of saved users; item 0 is
        // the guest saved by the first login.
        click(view(dialog, "hd_account_login_btn_userlist"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView users = (ListView) popup.getContentView();
        users.performItemClick(null, 0, 0);
        assertEquals(String.valueOf(account.id), Example.<android.widget.EditText>view(root(dialog), "hd_edit_phone_or_name").getText().toString());
        click(view(dialog, "hd_btn_normal_login"));
        enterGame(dialog);
        // The saved user's login must send exactly one /auth/ref_login.api request for this id.
        assertEquals(1, backend.requests("/auth/ref_login.api").stream()
                .filter(r -> r.param("user_id").equals(String.valueOf(account.id))).count());

        dialog = relogin();
        click(view(dialog, "hd_account_login_btn_userlist"));
        users = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The remove button is clicked in a row built fresh from the adapter; with the only saved
        // user removed, none are left locally.
        click(view(users.getAdapter().getView(0, null, users), "hd_btn_remove"));
        assertFalse(UserManager.getInstance().hasLocalUser());
    }

    @Test
    public void quickLoginOfTheLastUserOrSwitchAccount() {
        SdkBackend.Account account = loginAsGuest();
        SDK.logout(true);
        // With a last user saved, login(true) shows a QuickLoginProgress instead of the form and
        // closes it once login is done.
        SDK.login(true);
        Dialog quick = dialog();
        assertTrue(quick instanceof QuickLoginProgress);
        enterGame(quick);
        assertEquals(account.id, UserManager.getInstance().mUser.userId);

        SDK.logout(true);
        SDK.login(true);
        quick = dialog();
        // Changing account stops the quick login, closes the progress dialog and opens the
        // normal-login view instead.
        click(view(quick, "hd_btn_change_account"));
        assertFalse(quick.isShowing());
        assertEquals(DialogViewFactory.VIEW_ID_NORMAL_LOGIN, DialogViewFactory.getCurrentViewId());
    }

    @Test
    public void forgotPasswordIsResetByTheSmsCode() {
        SDK.login(false);
        click(view(dialog(), "hd_txt_other_login"));
        Dialog dialog = dialog();
        // The first login by phone and SMS code creates an account with this number bound, which
        // the reset below needs.
        String code = sms(dialog, "hd_edit_phone", "hd_btn_get_phone_dode", "13800000002");
        type(root(dialog), "hd_edit_code", code);
        click(view(dialog, "hd_btn_phone_login"));
        enterGame(dialog);

        dialog = relogin();
        click(view(dialog, "hd_btn_other_login"));
        click(view(dialog, "hd_btn_forget_pwd"));
        type(root(dialog), "hd_edit_phone_or_name", "13800000002");
        click(view(dialog, "hd_btn_submit"));
        // Submitting the number goes to the backend first, so the view switches to the code page
        // only after the answer.
        Example.waitFor(() -> DialogViewFactory.getCurrentViewId() == DialogViewFactory.VIEW_ID_FORGOT_PASSWORD_INPUT_PHONECODE);
        // The same dialog hosts each page of the reset flow; the alias only names the reset pages.
        Dialog reset = dialog;
        click(view(reset, "hd_btn_get_phone_code"));
        Example.waitFor(() -> backend.smsTo("13800000002") != null);
        type(root(reset), "hd_edit_code", backend.smsTo("13800000002"));
        type(root(reset), "hd_edit_new_password", "newpass1");
        click(view(reset, "hd_btn_submit"));
        // A successful reset returns the dialog to normal login, where the new password is tried
        // at once.
        Example.waitFor(() -> DialogViewFactory.getCurrentViewId() == DialogViewFactory.VIEW_ID_NORMAL_LOGIN);

        type(root(reset), "hd_edit_phone_or_name", "13800000002");
        type(root(reset), "hd_edit_pwd", "newpass1");
        click(view(reset, "hd_btn_normal_login"));
        enterGame(reset);
    }

    @Test
    public void addAndRenameSubAccounts() {
        loginAsGuest();
        // The guest login stores a last user, so quickLogin can reach the enter screen without
        // choosing a sub-account.
        EnterGameActivity enter = quickLogin();
        SdkBackend.Account account = backend.accounts.get(UserManager.getInstance().mUser.userId);

        click(view(enter, "add_sub_account"));
        // Adding a sub-account must show up both in the backend's children and in the screen's
        // list adapter, hence two waits.
        Example.waitFor(() -> account.children.size() == 2);
        ListView list = view(enter, "sub_account");
        Example.waitFor(() -> list.getAdapter().getCount() == 2);

        // Row 1 is the sub-account just added; its rename button opens a dialog for the nickname.
        click(view(list.getAdapter().getView(1, null, list), "modify_account_name"));
        Dialog rename = dialog();
        type(root(rename), "nicke_name_et", "小号二");
        click(view(rename, "confirm_btn"));
        Example.waitFor(() -> "小号二".equals(account.children.get(1).get("nickname")));
        // The rename must reach the local user's child list too, not only the backend.
        Example.waitFor(() -> "小号二".equals(UserManager.getInstance().mUser.child.get(1).nickname));

        // Entering with index 1 must hand the game that child's user_id and the new nickname.
        Example.enterGame(game, enter, 1);
        assertEquals(account.children.get(1).get("user_id"), game.login.get("userId"));
        assertEquals("小号二", game.login.get("nickname"));
    }

    /**
     * ShadowDialog keeps every dialog ever shown, so isShowing() filters out the ones already
     * closed.
     */
    private boolean prompted(Class<? extends Dialog> type) {
        return ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> type.isInstance(d) && d.isShowing());
    }

    @Test
    public void theEnterScreenPromptsByTheUsersTip() {
        SdkBackend.Account account = loginAsGuest();
        assertTrue(prompted(ChangePhoneDialog.class));

        // Changing the stub account changes the tip the backend sends on the next login.
        account.phone = "13800000003";
        quickLogin();
        assertTrue(prompted(RealNameDialog.class));

        account.idCard = "11010519491231002X";
        quickLogin();
        assertTrue(prompted(ChangePasswordsDialog.class));
    }

    @Test
    public void theNoticeShowsAgainOnlyForANewOne() {
        loginAsGuest();
        Example.waitFor(() -> prompted(NoticeDialog.class));
        Dialog notice = dialog();
        // Ticking no_hint before closing marks this notice as seen.
        Example.<CheckBox>view(root(notice), "no_hint").setChecked(true);
        click(view(notice, "close_btn"));

        int asked = backend.requests("/notice.api").size();
        SDK.logout(true);
        SDK.login(true);
        enterGame(dialog());
        // Waiting for a new notice request makes the missing dialog meaningful: the notice was
        // fetched and held back, not yet unloaded.
        Example.waitFor(() -> backend.requests("/notice.api").size() > asked);
        Example.settle();
        assertFalse(prompted(NoticeDialog.class));

        // A new notice id makes the notice new again, so it must show despite no_hint.
        backend.noticeId++;
        SDK.logout(true);
        SDK.login(true);
        enterGame(dialog());
        Example.waitFor(() -> prompted(NoticeDialog.class));
    }

    @Test
    public void logoutTellsTheGameAndHidesTheBall() {
        // Logging out with no user logged in reports onError 101 with a null message.
        SDK.logout(true);
        Example.waitForReport(game, "onError 101 null");
        loginAsGuest();
        SDK.logout(true);
        Example.waitForReport(game, "onLogout true");
        // After the logout report the floating ball is no longer in the activity's views.
        assertNull(game.findViewById(MResource.getId(game, "floating_img")));
    }

    @Test
    public void aRejectedTokenLogsThePlayerOut() {
        SDK.login(false);
        Dialog dialog = dialog();
        click(view(dialog, "hd_btn_one_key_login"));
        Example.waitFor(() -> !dialog.isShowing());
        EnterGameActivity enter = enterScreen().get();
        // Changing the token the backend expects makes the next request the SDK sends with its old
        // token be refused.
        backend.accounts.get(UserManager.getInstance().mUser.userId).token = "revoked";
        // Adding a sub-account needs the token; the refusal must log the player out, tell the game
        // onLogout true and clear the user.
        click(view(enter, "add_sub_account"));
        Example.waitForReport(game, "onLogout true");
        assertNull(UserManager.getInstance().mUser);
    }

    @Test
    public void exitAsksFirstThenEndsTheGame() {
        loginAsGuest();
        SDK.exit();
        Dialog exit = dialog();
        assertTrue(exit instanceof ExitDialog);
        // The first exit dialog is refused, which must only close it.
        click(view(exit, "hd_btn_no_exit"));
        assertFalse(exit.isShowing());

        SDK.exit();
        Dialog exit2 = dialog();
        SecurityManager before = System.getSecurityManager();
        // With checkExit throwing, the SDK's System.exit becomes a SecurityException the test
        // catches instead of ending the JVM; checkPermission allows everything else, including
        // restoring the old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            click(view(exit2, "hd_btn_exit"));
        } catch (SecurityException e) {
            // The SDK must exit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restoring the previous manager in finally keeps later tests free to exit normally
            // even if the click fails.
            System.setSecurityManager(before);
        }
        // Before exiting the game is told onLogout false and its activity is finishing.
        assertTrue(game.reports.contains("onLogout false"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void onlineTimeIsReportedWhileLoggedIn() {
        // The setUp game is finished first so only the game started below runs.
        Example.finishAll();
        // The step is set before the new start, so the SDK reads the short step at init; finally
        // puts 180 back because the backend is shared by later tests.
        backend.onlineStep = 1;
        try {
            game = Example.start(SdkBackend.GAME_ID).get();
            Example.waitForReport(game, "initSuccess");
        } finally {
            backend.onlineStep = 180;
        }
        SdkBackend.Account account = loginAsGuest();
        // The online report is found by its "user" header matching the guest's account id.
        Example.waitFor(() -> backend.requests("/user/online.api").stream()
                .anyMatch(r -> String.valueOf(account.id).equals(r.headers.get("user"))));
    }
}
