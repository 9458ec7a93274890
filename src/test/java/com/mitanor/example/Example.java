package com.mitanor.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mitanor.sdk.activity.EnterGameActivity;

import com.mitanor.sdk.db.UserDb;
import com.mitanor.sdk.utils.MResource;

import com.mitanor.stub.PlatformBackend;
import com.mitanor.stub.SdkBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example game against the stand-in backend under Robolectric, and runs the main
 * looper while the SDK's requests come back.
 */
public class Example {

    public static final SdkBackend backend = SdkBackend.shared();

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** The user has granted storage, then the game starts with this app id. */
    public static ActivityController<ExampleGameActivity> start(String appId) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return startUngranted(appId);
    }

    /** The game starts with this app id, storage not yet granted. */
    public static ActivityController<ExampleGameActivity> startUngranted(String appId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
                .putExtra(ExampleGameActivity.EXTRA_APP_ID, appId);
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup();
        started.add(game);
        return game;
    }

    /** The user has granted storage, then the platform game starts against the stand-ins. */
    public static ActivityController<ExamplePluginActivity> startPlugin() {
        PlatformBackend.shared();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<ExamplePluginActivity> game = Robolectric.buildActivity(ExamplePluginActivity.class).setup();
        started.add(game);
        return game;
    }

    /** Closes every game still running, as the player leaving it: the SDK's state goes with it. */
    public static void finishAll() {
        // The image downloads still running end first: their answer is saved through the SDK's
        // Activity, which is gone once the game is.
        // Twice: an answer the first wait lets in may start another download.
        for (int i = 0; i < 2; i++) {
            CountDownLatch downloads = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(downloads::countDown);
            try {
                downloads.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) dialog.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> activity : started) {
            if (!activity.get().isDestroyed()) activity.pause().stop().destroy();
        }
        started.clear();
        // The next test installs afresh: the saved users go with the old install's storage.
        new File(UserDb.DbOpenHelper.DATABASE_PATH).delete();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                synchronized (backend.requests) { for (SdkBackend.Request r : backend.requests) System.out.println("[req] " + r.path + " " + r.params); }
                throw new AssertionError("timed out; last toast: " + toast());
            }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static long lastClick;

    /** A tap, as a player gives it: the SDK drops taps that come within 500 ms of another. */
    public static void click(View view) {
        long wait = lastClick + 600 - System.currentTimeMillis();
        try {
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue("not clickable: " + view, view.performClick());
        lastClick = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        // An activity that finished itself goes away, as Android takes it down.
        for (ActivityController<? extends Activity> activity : started) {
            if (activity.get().isFinishing() && !activity.get().isDestroyed()) activity.pause().stop().destroy();
        }
    }

    /** A view of a dialog or activity window by its resource name. */
    public static <T extends View> T view(View root, String name) {
        T found = root.findViewById(MResource.getId(root.getContext(), name));
        assertNotNull("no view " + name, found);
        return found;
    }

    /** The dialog on top, as the player sees it. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog showing", dialog != null && dialog.isShowing());
        return dialog;
    }

    public static <T extends View> T view(Dialog dialog, String name) {
        return view(dialog.getWindow().getDecorView(), name);
    }

    public static <T extends View> T view(Activity activity, String name) {
        return view(activity.getWindow().getDecorView(), name);
    }

    public static void type(View root, String name, String text) {
        ((EditText) view(root, name)).setText(text);
    }

    /** The activity the game's activity started last, brought up as Android would. */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        started.add(activity);
        return activity;
    }

    /** The last toast shown. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Picks this sub-account on the enter-game screen, then waits for the game's onLogin and for
     * the notice that follows it, so no late dialog comes after.
     */
    public static void enterGame(ExampleGameActivity game, EnterGameActivity enter, int row) {
        game.login = null;
        enterGame(enter, row);
        waitFor(() -> game.login != null);
    }

    /** Picks this sub-account on the enter-game screen, then waits for the notice that follows. */
    public static void enterGame(EnterGameActivity enter, int row) {
        int notices = backend.requests("/notice.api").size();
        ListView list = view(enter, "sub_account");
        click(view(list.getAdapter().getView(row, null, list), "enter_game"));
        waitFor(() -> backend.requests("/notice.api").size() > notices);
        settle();
    }

    /** Lets the answers in flight arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits for the game to be told this. */
    public static void waitForReport(ExampleGameActivity game, String report) {
        waitFor(() -> game.reports.contains(report));
    }
}
