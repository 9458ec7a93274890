/*
 * Checks SDK start-up against the test backend. The tests cover first-time activation and its
 * reuse on a second start, the wait for the storage grant, and the errors and retries when the
 * game id is unknown. They also cover the device check without phone permission and the recording
 * of page starts. Each test ends in Example.finishAll, which closes activities and deletes saved
 * users between tests, while the backend's request log carries over.
 */
package com.mitanor.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.mitanor.example.Example;
import com.mitanor.example.ExampleGameActivity;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.utils.CommonUtil;
import com.mitanor.sdk.utils.Device;
import com.mitanor.sdk.utils.ZFile;
import com.mitanor.sdk.utils.prefs.SdkPrefs;
import com.mitanor.stub.SdkBackend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @After
    public void tearDown() {
        Example.finishAll();
    }

    @Test
    public void initActivatesOnceCachesConfigAndReusesTheId() throws IOException {
        // The request log is shared across tests, so counts are taken first and compared as
        // differences.
        int activations = Example.backend.requests("/auth/reg_active.api").size();
        ActivityController<ExampleGameActivity> first = Example.start(SdkBackend.GAME_ID);
        Example.waitForReport(first.get(), "initSuccess");

        assertTrue(SDK.isInited());
        Config config = Cache.getInstance().get(Cache.Key.CONFIG);
        assertEquals("示例游戏", config.game.name);
        // writeObject throws if any part of the cached Config cannot be serialized, which fails
        // the test.
        try (ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream())) {
            out.writeObject(config);
        }
        String activeId = SdkPrefs.getActiveId();
        assertTrue(Example.backend.devices.containsKey(activeId));
        assertEquals(activations + 1, Example.backend.requests("/auth/reg_active.api").size());

        // The first game is closed before the second starts. The second must refresh with the
        // saved id rather than register again, so the registration count stays one above the
        // start.
        first.pause().stop().destroy();
        ActivityController<ExampleGameActivity> second = Example.start(SdkBackend.GAME_ID);
        Example.waitForReport(second.get(), "initSuccess");
        Example.waitFor(() -> Example.backend.requests("/auth/ref_active.api").stream()
                .anyMatch(r -> activeId.equals(r.param("id"))));
        assertEquals(activations + 1, Example.backend.requests("/auth/reg_active.api").size());
        assertEquals(activeId, SdkPrefs.getActiveId());
    }

    @Test
    public void initGoesOnOnceThePlayerGrantsStorage() {
        ExampleGameActivity game = Example.startUngranted(SdkBackend.GAME_ID).get();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Waiting a while with no report shows that init stopped at the permission request.
        Example.settle();
        assertTrue(game.reports.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The callback is called by hand with a grant for each requested permission; the activity
        // then reruns init.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Example.waitForReport(game, "initSuccess");
    }

    @Test
    public void configRefusedReportsError104() {
        int activations = Example.backend.requests("/auth/reg_active.api").size();
        ActivityController<ExampleGameActivity> game = Example.start("no-such-game");
        // Both reports must appear: the refusal of the game id and the failed activation.
        Example.waitForReport(game.get(), "onError 104 游戏不存在");
        Example.waitForReport(game.get(), "onError 104 SDK无法激活，建议检查网络后再重启");
        assertFalse(SDK.isInited());

        // A new start tries five times again, then stops.
        game.pause().stop().destroy();
        ActivityController<ExampleGameActivity> again = Example.start("no-such-game");
        Example.waitForReport(again.get(), "onError 104 SDK无法激活，建议检查网络后再重启");
        Example.settle();
        // Two starts with five registration tries each give ten more requests.
        assertEquals(activations + 10, Example.backend.requests("/auth/reg_active.api").size());
    }

    @Test
    public void deviceCheckGoesOnWithoutThePhonePermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Reset to 0 so the check below can only pass if check set the density itself.
        Device.density = 0;
        Device.check(app, "/mitanor");
        assertTrue(Device.density > 0);
    }

    @Test
    public void everyPageStartIsRecorded() {
        ExampleGameActivity game = Example.start(SdkBackend.GAME_ID).get();
        Example.waitForReport(game, "initSuccess");
        SDK.login(false);
        // Page starts are written to the pageInfo file under the app's files directory; the wait
        // polls because the record may be written after login returns.
        File records = new File(new File(game.getFilesDir(), CommonUtil.STATIC_DIR), "pageInfo");
        Example.waitFor(() -> records.isFile() && ZFile.readString(records.getPath()).contains("OnekeyLoginView"));
        assertTrue(ZFile.readString(records.getPath()).contains("\"label\":\"page_start\""));
    }
}
