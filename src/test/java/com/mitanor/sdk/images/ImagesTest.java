/*
 * Tests that images named in the server config are cached in the app's files dir and then shown:
 * as a splash on the next start, as the login logo and in the exit dialog banner. startWithCached
 * waits for init and then for the file, so each test looks at the UI only after its image exists.
 * Teardown finishes every activity, which lets a test start a second game in the same run while
 * the cached files stay on disk.
 */
package com.mitanor.sdk.images;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.mitanor.example.Example;
import com.mitanor.example.ExampleGameActivity;
import com.mitanor.sdk.SDK;
import com.mitanor.sdk.adapter.BannerAdapter;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.view.BannerView;
import com.mitanor.stub.SdkBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.mitanor.example.Example.dialog;
import static com.mitanor.example.Example.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    @After
    public void tearDown() {
        Example.finishAll();
    }

    /** Starts the game and waits until the config's image is cached. */
    private ExampleGameActivity startWithCached(String image) {
        ActivityController<ExampleGameActivity> controller = Example.start(SdkBackend.GAME_ID);
        ExampleGameActivity game = controller.get();
        Example.waitForReport(game, "initSuccess");
        File cached = new File(game.getFilesDir(), image);
        // The download runs after init, so the file appears later; the test waits until it is a
        // regular file.
        Example.waitFor(cached::isFile);
        return game;
    }

    /**
     * The splash is added to the window manager as its own view, so it is found there and not in
     * the activity's layout.
     */
    private List<View> windows(ExampleGameActivity game) {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    @Test
    public void theNextStartShowsTheSplashForTwoSeconds() {
        ExampleGameActivity first = startWithCached("splash.png");
        assertTrue(windows(first).stream().noneMatch(v -> v instanceof ImageView));
        // Finishing the first game makes the next start a new launch while the cached splash.png
        // stays.
        Example.finishAll();

        ExampleGameActivity game = Example.start(SdkBackend.GAME_ID).get();
        List<View> views = windows(game);
        ImageView splash = (ImageView) views.stream().filter(v -> v instanceof ImageView).findFirst().orElse(null);
        assertNotNull(splash);
        assertTrue(splash.getDrawable() instanceof BitmapDrawable);
        // After two seconds of main-looper time the splash view must be gone from the window
        // manager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(windows(game).stream().noneMatch(v -> v == splash));
    }

    @Test
    public void theLoginHeaderShowsTheLogo() {
        startWithCached("logo.png");
        SDK.login(false);
        ImageView logo = view(dialog(), "hd_image_logo");
        // The logo bitmap is set as the view's background, not its image.
        assertTrue(logo.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void aBannerOfSeveralPagesOpensOnTheFirst() {
        ExampleGameActivity game = startWithCached("logout.png");
        // The logout page comes from the cached config; three copies make a banner with several
        // pages.
        Config.Logout page = Cache.getInstance().<Config>get(Cache.Key.CONFIG).system.logout;
        BannerView banner = new BannerView(game, null);
        banner.setAdapter(new BannerAdapter(Arrays.asList(page, page, page), null));
        // Even with several pages the banner opens on item 0.
        assertEquals(0, banner.getCurrentItem());
    }

    @Test
    public void theExitBannerShowsTheLogoutImage() {
        startWithCached("logout.png");
        SDK.exit();
        Dialog exit = dialog();
        BannerView banner = view(exit, "hd_exit_banner");
        // The banner builds its pages after the dialog shows, so pending work runs before its
        // children are counted.
        Example.settle();
        assertTrue(banner.getChildCount() > 0);
        for (int i = 0; i < banner.getChildCount(); i++) {
            assertTrue(((ImageView) banner.getChildAt(i)).getDrawable() instanceof BitmapDrawable);
        }
    }
}
