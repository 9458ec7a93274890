package com.mitanor.example;

import com.mitanor.stub.SdkBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        ActivityController<ExampleGameActivity> game = Example.start(SdkBackend.GAME_ID);
        Example.waitFor(() -> !game.get().reports.isEmpty());
    }
}
