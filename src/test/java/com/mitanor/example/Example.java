package com.mitanor.example;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mitanor.stub.SdkBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example game against the stand-in backend under Robolectric, and runs the main
 * looper while the SDK's requests come back.
 */
public class Example {

    public static final SdkBackend backend = SdkBackend.shared();

    private static final List<ActivityController<ExampleGameActivity>> started = new ArrayList<>();

    /** The user has granted storage, then the game starts with this app id. */
    public static ActivityController<ExampleGameActivity> start(String appId) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, ExampleGameActivity.class)
                .putExtra(ExampleGameActivity.EXTRA_APP_ID, appId);
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup();
        started.add(game);
        return game;
    }

    /** Closes every game still running, as the player leaving it: the SDK's state goes with it. */
    public static void finishAll() {
        for (ActivityController<ExampleGameActivity> game : started) {
            if (!game.get().isDestroyed()) game.pause().stop().destroy();
        }
        started.clear();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the game to be told this. */
    public static void waitForReport(ExampleGameActivity game, String report) {
        waitFor(() -> game.reports.contains(report));
    }
}
