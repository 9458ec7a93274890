/*
 * Stand-in for the SDK's backend, for tests and the example only. It keeps its state in memory
 * and answers each path that HttpApi calls from that state.
 */
package com.mitanor.stub;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SdkBackend extends StubServer {

    /** The game this backend knows from the start; the example plays it. */
    public static final String GAME_ID = "1001";

    private static SdkBackend shared;

    /** Known games: id → name. */
    final Map<String, String> games = new HashMap<>();
    /** Activated devices: activation id → the game it was activated for. */
    public final Map<String, String> devices = new HashMap<>();
    private int nextDevice = 1;

    public SdkBackend() {
        games.put(GAME_ID, "示例游戏");

        route("/config.api", r -> config(game(r)));
        route("/auth/reg_active.api", r -> {
            String id = "dev" + (nextDevice++);
            devices.put(id, game(r));
            return id;
        });
        route("/auth/ref_active.api", r -> {
            if (!devices.containsKey(r.param("id"))) throw new Refusal(404, "设备未激活");
            return r.param("id");
        });
    }

    /**
     * The one backend of this JVM: the SDK keeps its client, and so the address, for the whole
     * process. Starting it points the SDK at it.
     */
    public static synchronized SdkBackend shared() {
        if (shared == null) {
            shared = new SdkBackend();
            System.setProperty("mitanor.sdk.host", shared.url());
        }
        return shared;
    }

    private String game(Request r) {
        String id = r.param("game_id");
        if (!games.containsKey(id)) throw new Refusal(404, "游戏不存在");
        return id;
    }

    private Map<String, Object> config(String gameId) {
        Map<String, Object> game = new LinkedHashMap<>();
        game.put("id", gameId);
        game.put("name", games.get(gameId));
        game.put("gold_rate", 10);
        game.put("gold_name", "元宝");
        game.put("is_coupon", 1);

        Map<String, Object> channel = new LinkedHashMap<>();
        channel.put("id", 1);
        channel.put("logo_path", url() + "/img/logo.png");
        channel.put("name", "官方");

        Map<String, Object> menu = new LinkedHashMap<>();
        menu.put("speed", true);
        menu.put("speed_type", 0);
        Map<String, Object> qqGroup = new LinkedHashMap<>();
        qqGroup.put("name", "示例玩家群");
        qqGroup.put("key", "group-key");
        qqGroup.put("xiaofei", 100);
        Map<String, Object> system = new LinkedHashMap<>();
        system.put("menu", menu);
        system.put("text", "欢迎来到示例游戏\\n祝您游戏愉快");
        system.put("kf_qq_group", qqGroup);
        system.put("online_step", 180);

        Map<String, Object> qqService = new LinkedHashMap<>();
        qqService.put("name", "客服");
        qqService.put("url", url() + "/kf.html");
        Map<String, Object> urls = new LinkedHashMap<>();
        urls.put("qq_service", qqService);

        Map<String, Object> config = new LinkedHashMap<>();
        config.put("game", game);
        config.put("channel", channel);
        config.put("system", system);
        config.put("urls", urls);
        config.put("mitanor_url", "");
        return config;
    }
}
