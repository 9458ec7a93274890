/*
 * Loads the platform's JSON config from the app assets when loadConfig is called, and answers
 * lookups from the loaded object. Until then, or after a failed load, lookups see an empty config.
 */
package com.s.core.util;

import android.app.Activity;

import com.s.core.model.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The platform config the game ships in its assets, SResources/config.json beside
 * SResources/splash.png: appid, gameId, baseUrl (the platform server) and debug. The system
 * property "s.platform.baseUrl", when set, takes the place of baseUrl.
 */
public final class ConfigManager {

    private static ConfigManager instance;
    private JSONObject config = new JSONObject();
    private final SdkConfig sdkConfig = new SdkConfig();

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public JSONObject loadConfig(Activity activity) {
        try (InputStream in = activity.getAssets().open("SResources/config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            // The config is replaced only on a successful parse; a read or parse failure is logged
            // and the previous object stays.
            config = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            LogUtil.w("读取平台配置失败：" + e.getMessage());
        }
        // Runs even after a failure, so gameId becomes an empty string when the key is absent.
        sdkConfig.gameId = config.optString("gameId");
        return config;
    }

    public boolean isDebug() {
        return config.optBoolean("debug");
    }

    public String getBaseUrl() {
        // Empty string when neither the property nor the key is set.
        return System.getProperty("s.platform.baseUrl", config.optString("baseUrl"));
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }
}
