package com.mitanor.example;

import android.app.Dialog;
import android.widget.ListView;

import com.mitanor.sdk.SDK;
import com.mitanor.sdk.account.DialogViewFactory;
import com.mitanor.sdk.activity.EnterGameActivity;
import com.mitanor.stub.SdkBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the example game starts the SDK against the stand-in backend, and
 * what the SDK reports is printed ("[game] ..."). Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @After
    public void tearDown() {
        Example.finishAll();
    }

    @Test
    public void start() {
        System.out.println("[example] stand-in backend at " + Example.backend.url());
        ExampleGameActivity game = Example.start(SdkBackend.GAME_ID).get();
        Example.waitFor(() -> !game.reports.isEmpty());
        if (!SDK.isInited()) return;

        // The player opens the login UI and takes the one-key login, then enters the game with
        // the first sub-account.
        SDK.login(false);
        Dialog login = Example.dialog();
        System.out.println("[example] the SDK shows page " + DialogViewFactory.getCurrentViewId() + " (one-key login)");
        Example.click(Example.view(login, "hd_btn_one_key_login"));
        Example.waitFor(() -> !login.isShowing());
        EnterGameActivity enter = Example.started(game, EnterGameActivity.class).get();
        ListView accounts = Example.view(enter, "sub_account");
        System.out.println("[example] the SDK shows the enter-game screen with " + accounts.getAdapter().getCount() + " sub-account(s)");
        Example.click(Example.view(accounts.getAdapter().getView(0, null, accounts), "enter_game"));
        Example.waitFor(() -> game.login != null);
    }
}
