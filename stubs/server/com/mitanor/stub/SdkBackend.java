/*
 * Stand-in for the SDK's backend, for tests and the example only. It keeps its state in memory
 * and answers each path that HttpApi calls from that state.
 */
package com.mitanor.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SdkBackend extends StubServer {

    /** The game this backend knows from the start; the example plays it. */
    public static final String GAME_ID = "1001";

    private static SdkBackend shared;

    /** Known games: id → name. */
    final Map<String, String> games = new HashMap<>();
    /** Activated devices: activation id → the game it was activated for. */
    public final Map<String, String> devices = new HashMap<>();
    private int nextDevice = 1;

    /** An account and its sub-accounts. */
    public static class Account {
        public final int id;
        public String account;
        public String phone;
        public String password;
        public String token;
        public String idCard;
        public String realName;
        public final List<Map<String, Object>> children = new ArrayList<>();

        Account(int id) {
            this.id = id;
        }
    }

    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    /** The SMS codes sent, by phone: only the phone that receives one reads it. */
    private final Map<String, String> sms = new HashMap<>();
    private final Random random = new Random();
    private int nextAccount = 10001;
    private int nextChild = 1;
    /** The notice shown after login. */
    public int noticeId = 1;
    public String noticeTitle = "开服公告";
    public String noticeContent = "欢迎来到示例游戏";
    /** Seconds between online reports, as the config says. */
    public int onlineStep = 180;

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

        route("/auth/reg_guest.api", r -> {
            if (!devices.containsKey(r.param("device_id"))) throw new Refusal(403, "device id 未激活");
            Account a = newAccount();
            a.password = r.param("password");
            return user(a);
        });
        route("/auth/passwd_login.api", r -> {
            Account a = find(r.param("info"));
            if (a == null || a.password == null || a.password.isEmpty() || !a.password.equals(r.param("password"))) {
                throw new Refusal(400, "账号或密码错误");
            }
            return user(a);
        });
        route("/auth/send_code.api", r -> {
            sendCode(r.param("phone"));
            return null;
        });
        route("/auth/login_phone.api", r -> {
            String phone = r.param("phone");
            checkCode(phone, r.param("code"));
            Account a = find(phone);
            if (a == null) {
                a = newAccount();
                a.phone = phone;
            }
            return user(a);
        });
        route("/auth/ref_login.api", r -> {
            Account a = accounts.get(Integer.valueOf(r.param("user_id")));
            if (a == null || !a.token.equals(r.param("token"))) throw new Refusal(TOKEN_INVALID, "登录已失效，请重新登录");
            return user(a);
        });
        route("/passwd/find.api", r -> {
            Account a = find(r.param("info"));
            if (a == null) throw new Refusal(404, "账号不存在");
            Map<String, Object> found = new LinkedHashMap<>();
            found.put("info", r.param("info"));
            found.put("phone", a.phone);
            found.put("is_account", a.account != null);
            found.put("is_bind_phone", a.phone != null);
            return found;
        });
        route("/passwd/send_code.api", r -> {
            Account a = find(r.param("info"));
            if (a == null || a.phone == null) throw new Refusal(404, "账号未绑定手机");
            sendCode(a.phone);
            return null;
        });
        route("/passwd/edit.api", r -> {
            Account a = find(r.param("info"));
            if (a == null || a.phone == null) throw new Refusal(404, "账号未绑定手机");
            checkCode(a.phone, r.param("code"));
            a.password = r.param("password");
            return null;
        });
        route("/user/create_child.api", r -> {
            Account a = signedIn(r);
            addChild(a);
            return a.children;
        });
        route("/user/nickname.api", r -> {
            Map<String, Object> child = child(signedIn(r), r.param("childId"));
            child.put("nickname", r.param("nickName"));
            return r.param("nickName");
        });
        route("/user/online.api", r -> {
            signedIn(r);
            return null;
        });
        route("/notice.api", r -> {
            Map<String, Object> notice = new LinkedHashMap<>();
            notice.put("id", noticeId);
            notice.put("title", noticeTitle);
            notice.put("content", noticeContent);
            return notice;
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

    /** The last SMS code sent to this phone, as the phone that receives it reads it. */
    public synchronized String smsTo(String phone) {
        return sms.get(phone);
    }

    private Account newAccount() {
        Account a = new Account(nextAccount++);
        a.token = "t" + Long.toHexString(random.nextLong());
        addChild(a);
        accounts.put(a.id, a);
        return a;
    }

    private void addChild(Account a) {
        Map<String, Object> child = new LinkedHashMap<>();
        int id = nextChild++;
        child.put("id", id);
        child.put("user_id", "c" + id);
        child.put("parent_id", String.valueOf(a.id));
        child.put("nickname", "");
        child.put("check_token", "ck" + Long.toHexString(random.nextLong()));
        a.children.add(child);
    }

    /** By account name, phone or numeric id. */
    public synchronized Account find(String info) {
        if (info == null) return null;
        for (Account a : accounts.values()) {
            if (info.equals(a.account) || info.equals(a.phone) || info.equals(String.valueOf(a.id))) return a;
        }
        return null;
    }

    private void sendCode(String phone) {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) throw new Refusal(400, "手机号格式不正确");
        sms.put(phone, String.format("%06d", random.nextInt(1000000)));
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(sms.get(phone))) throw new Refusal(400, "验证码错误");
        sms.remove(phone);
    }

    /** The account of the user and token headers; an invalid token is refused as such. */
    private Account signedIn(Request r) {
        String user = r.headers.get("user");
        Account a = user == null ? null : accounts.get(Integer.valueOf(user));
        if (a == null || !a.token.equals(r.headers.get("token"))) throw new Refusal(TOKEN_INVALID, "登录已失效，请重新登录");
        return a;
    }

    private Map<String, Object> child(Account a, String userId) {
        for (Map<String, Object> c : a.children) {
            if (c.get("user_id").equals(userId)) return c;
        }
        throw new Refusal(404, "小号不存在");
    }

    private Map<String, Object> user(Account a) {
        Map<String, Object> tip = new LinkedHashMap<>();
        tip.put("is_real_name", a.idCard != null);
        tip.put("show_real_name", a.idCard == null ? 1 : 0);
        tip.put("is_bind_account", a.account != null);
        tip.put("is_bind_phone", a.phone != null);
        tip.put("show_bind_phone", a.phone == null ? 1 : 0);
        tip.put("is_bind_mitanor_account", false);
        tip.put("repwd", a.password == null || a.password.isEmpty());
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", a.id);
        user.put("account", a.account);
        user.put("phone", a.phone);
        user.put("api_token", a.token);
        user.put("id_card", a.idCard);
        user.put("real_name", a.realName);
        user.put("child", a.children);
        user.put("tip", tip);
        return user;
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
        system.put("online_step", onlineStep);

        Map<String, Object> qqService = new LinkedHashMap<>();
        qqService.put("name", "客服");
        qqService.put("url", url() + "/kf.html");
        Map<String, Object> regProtocol = new LinkedHashMap<>();
        regProtocol.put("name", "用户协议");
        regProtocol.put("url", url() + "/agreement.html");
        Map<String, Object> urls = new LinkedHashMap<>();
        urls.put("qq_service", qqService);
        urls.put("reg_protoal", regProtocol);

        Map<String, Object> config = new LinkedHashMap<>();
        config.put("game", game);
        config.put("channel", channel);
        config.put("system", system);
        config.put("urls", urls);
        config.put("mitanor_url", "");
        return config;
    }
}
