package com.mitanor.sdk;

import com.mitanor.example.Example;
import com.mitanor.example.ExampleGameActivity;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.utils.CommonUtil;
import com.mitanor.sdk.utils.ZFile;
import com.mitanor.sdk.utils.prefs.SdkPrefs;
import com.mitanor.stub.SdkBackend;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @After
    public void tearDown() {
        Example.finishAll();
    }

    @Test
    public void initActivatesOnceCachesConfigAndReusesTheId() {
        int activations = Example.backend.requests("/auth/reg_active.api").size();
        ActivityController<ExampleGameActivity> first = Example.start(SdkBackend.GAME_ID);
        Example.waitForReport(first.get(), "initSuccess");

        assertTrue(SDK.isInited());
        Config config = Cache.getInstance().get(Cache.Key.CONFIG);
        assertEquals("示例游戏", config.game.name);
        String activeId = SdkPrefs.getActiveId();
        assertTrue(Example.backend.devices.containsKey(activeId));
        assertEquals(activations + 1, Example.backend.requests("/auth/reg_active.api").size());

        first.pause().stop().destroy();
        ActivityController<ExampleGameActivity> second = Example.start(SdkBackend.GAME_ID);
        Example.waitForReport(second.get(), "initSuccess");
        Example.waitFor(() -> Example.backend.requests("/auth/ref_active.api").stream()
                .anyMatch(r -> activeId.equals(r.param("id"))));
        assertEquals(activations + 1, Example.backend.requests("/auth/reg_active.api").size());
        assertEquals(activeId, SdkPrefs.getActiveId());
    }

    @Test
    public void configRefusedReportsError104() {
        ActivityController<ExampleGameActivity> game = Example.start("no-such-game");
        Example.waitForReport(game.get(), "onError 104 游戏不存在");
        assertFalse(SDK.isInited());
    }

    @Test
    public void everyPageStartIsRecorded() {
        ExampleGameActivity game = Example.start(SdkBackend.GAME_ID).get();
        Example.waitForReport(game, "initSuccess");
        SDK.login(false);
        File records = new File(new File(game.getFilesDir(), CommonUtil.STATIC_DIR), "pageInfo");
        Example.waitFor(() -> records.isFile() && ZFile.readString(records.getPath()).contains("OnekeyLoginView"));
        assertTrue(ZFile.readString(records.getPath()).contains("\"label\":\"page_start\""));
    }
}
