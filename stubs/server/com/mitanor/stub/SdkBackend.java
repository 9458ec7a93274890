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

/**
 * Stands in for the SDK's backend and keeps every piece of state in the in-memory maps and
 * counters of this object. The constructor seeds one game, two activity guides, one recommended
 * game and two servers, one opening in 2020 and one in 2099. It then passes a handler for each
 * path to route. Each handler reads the params and headers of a Request, looks up or changes the
 * shared maps (accounts, devices, orders, SMS codes, coupons, cards), and either returns a value
 * or throws a Refusal with a code and a message. Paths for a signed-in player go through signedIn,
 * which needs "user" and "token" headers that match an account. shared() builds a single instance
 * per JVM and sets mitanor.sdk.host to its url(). Tests use the public methods (newAccount,
 * giveCoupon, offerCoupon, addCard, markPaid, smsTo) to set up state or read back a code.
 */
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
        /** Bound to the platform client, with its gold-bean balance. */
        public boolean platformBound;
        public int beans;
        /** Coupons held: id → coupon (amount, require_amount, used). */
        public final Map<Integer, Map<String, Object>> coupons = new LinkedHashMap<>();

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
    /** An order, created unpaid from the pay parameters. */
    public static class Order {
        public final String id;
        public final int account;
        public final String channel;
        public final int money;
        /** What is charged once the coupon is taken off. */
        public final int amount;
        public final int couponId;
        public final String transNo;
        public final String ext;
        public boolean paid;
        public final String createdAt = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());

        Order(String id, int account, String channel, int money, int amount, int couponId, String transNo, String ext) {
            this.id = id;
            this.account = account;
            this.channel = channel;
            this.money = money;
            this.amount = amount;
            this.couponId = couponId;
            this.transNo = transNo;
            this.ext = ext;
        }
    }

    public final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextOrder = 1;
    private int nextCoupon = 1;
    /** Coupons that beans buy: id → coupon (amount, require_amount, beans_count). */
    public final Map<Integer, Map<String, Object>> exchangeable = new LinkedHashMap<>();
    /** Gold beans per yuan, as the config says. */
    public int beansPerYuan = 10;
    /** Whether paying needs a real-name check first, as the config says. */
    public boolean realNameForPay;
    /** Gift cards: id → card (name, content, des, codes left, players who took one). */
    public final Map<Integer, Map<String, Object>> cards = new LinkedHashMap<>();
    /** Activity guides shown on the menu's home tab. */
    public final List<Map<String, Object>> activities = new ArrayList<>();
    /** Games recommended to the player. */
    public final List<Map<String, Object>> recommended = new ArrayList<>();
    /** The game's servers: name and opening time, "yyyy-MM-dd HH:mm". */
    public final List<Map<String, Object>> servers = new ArrayList<>();
    /** Rebate records by sub-account and day ("c1|2026-12-16"): game, money, qufu, role, role_id. */
    public final Map<String, Map<String, Object>> rebates = new HashMap<>();
    /** The game's rebate rules, shown on the home tab. */
    public String rebateText = "单日充值满100元返利10%";
    /** Unbind tokens issued after the old phone's code checked out: token → account id. */
    private final Map<String, Integer> unbindTokens = new HashMap<>();
    /** The host of the images the config names. */
    public final ImageServer images = new ImageServer();
    /** Seconds between online reports, as the config says. */
    public int onlineStep = 180;

    public SdkBackend() {
        games.put(GAME_ID, "示例游戏");
        activities.add(entry("name", "新手攻略", "url", url() + "/guide.html"));
        activities.add(entry("name", "充值返利", "url", url() + "/rebate.html"));
        Map<String, Object> other = entry("cn_name", "示例三国", "des", "策略", "h5", url() + "/games/2.html");
        other.put("id", 2);
        other.put("remark", "国战策略手游");
        recommended.add(other);
        servers.add(entry("name", "1服 开天辟地", "open_time", "2020-01-01 10:00:00"));
        servers.add(entry("name", "99服 敬请期待", "open_time", "2099-01-01 10:00:00"));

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
        route("/pay/list.api", r -> {
            Map<String, Object> game = new LinkedHashMap<>();
            game.put("game_name", games.get(game(r)));
            game.put("gold_rate", 10);
            game.put("gold", "元宝");
            List<Map<String, Object>> pay = new ArrayList<>();
            pay.add(channel("微信", "wx", "wx_h5"));
            pay.add(channel("支付宝", "ali", "ali_app"));
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("game", game);
            list.put("pay", pay);
            return list;
        });
        // The wx and ali paths return a URL built from the order id and never reach a payment
        // service. Their orders stay unpaid until markPaid is called. Only the bean path pays at
        // once, and it needs platformBound and enough beans.
        route("/pay/wx_h5.api", r -> {
            Order o = order(r, "wx");
            return rePay(o, "weixin://wap/pay?prepay_id=" + o.id);
        });
        route("/pay/ali_app.api", r -> {
            Order o = order(r, "ali");
            return rePay(o, "out_trade_no=" + o.id + "&total_amount=" + o.amount + "&subject=" + r.param("remark"));
        });
        route("/pay/jindou.api", r -> {
            Account a = signedIn(r);
            if (!a.platformBound) throw new Refusal(403, "请先绑定示例平台客户端");
            Order o = order(r, "bean");
            int cost = o.amount * beansPerYuan;
            if (a.beans < cost) {
                orders.remove(o.id);
                if (o.couponId > 0) a.coupons.get(o.couponId).put("used", false);
                throw new Refusal(400, "金豆不足，需要" + cost + "个金豆");
            }
            a.beans -= cost;
            o.paid = true;
            return rePay(o, "");
        });
        route("/pay/order_status.api", r -> {
            Order o = orders.get(r.param("order"));
            if (o == null) throw new Refusal(404, "订单不存在");
            if (!o.paid) throw new Refusal(400, "订单未支付");
            return null;
        });
        route("/user/getjindou.api", r -> String.valueOf(signedIn(r).beans));
        route("/mitanor/check_bind_user.api", r -> {
            if (!signedIn(r).platformBound) throw new Refusal(400, "未绑定示例平台客户端");
            return null;
        });
        route("/mitanor/user_pay_can_use_coupon.api", r -> {
            Account a = signedIn(r);
            int money = (int) Double.parseDouble(r.param("money"));
            Map<String, Object> best = null;
            for (Map<String, Object> c : a.coupons.values()) {
                if (usable(c, money) && (best == null || (int) c.get("amount") > (int) best.get("amount"))) best = c;
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("coupon", best == null ? null : priced(best, money));
            json.put("beans_count", a.beans);
            return json;
        });
        route("/mitanor/user_coupons.api", r -> {
            Account a = signedIn(r);
            int money = Integer.parseInt(r.param("money"));
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(item(2004, new LinkedHashMap<>()));
            for (Map<String, Object> c : a.coupons.values()) {
                if (!(boolean) c.get("used")) list.add(item(usable(c, money) ? 2001 : 2002, priced(c, money)));
            }
            for (Map<String, Object> c : exchangeable.values()) list.add(item(2003, c));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            return data;
        });
        route("/mitanor/exchange_coupon.api", r -> {
            Account a = signedIn(r);
            Map<String, Object> offer = exchangeable.get(Integer.valueOf(r.param("coupon_id")));
            if (offer == null) throw new Refusal(404, "卡券不存在");
            int cost = (int) offer.get("beans_count");
            if (a.beans < cost) throw new Refusal(400, "金豆不足，需要" + cost + "个金豆");
            a.beans -= cost;
            giveCoupon(a, (String) offer.get("name"), (int) offer.get("amount"), (int) offer.get("require_amount"));
            return null;
        });
        route("/user/bind_account.api", r -> {
            Account a = signedIn(r);
            String name = r.param("account");
            if (name == null || name.isEmpty()) throw new Refusal(400, "账号不能为空");
            if (a.account != null) throw new Refusal(400, "已设置过账号");
            if (find(name) != null) throw new Refusal(400, "该账号已被使用");
            a.account = name;
            return null;
        });
        route("/user/edit_passwd.api", r -> {
            Account a = signedIn(r);
            boolean firstSet = a.password == null || a.password.isEmpty();
            if (!firstSet && !a.password.equals(r.param("old_password"))) throw new Refusal(400, "原密码错误");
            a.password = r.param("new_password");
            return null;
        });
        route("/user/unbind_send_code.api", r -> {
            Account a = signedIn(r);
            if (a.phone == null) throw new Refusal(400, "未绑定手机");
            sendCode(a.phone);
            return null;
        });
        route("/user/unbind_phone.api", r -> {
            Account a = signedIn(r);
            if (a.phone == null) throw new Refusal(400, "未绑定手机");
            checkCode(a.phone, r.param("code"));
            String token = "u" + Long.toHexString(random.nextLong());
            unbindTokens.put(token, a.id);
            return token;
        });
        route("/user/bind_phone.api", r -> {
            signedIn(r);
            String phone = r.param("phone");
            if (phone == null || !phone.matches("1[3-9]\\d{9}")) throw new Refusal(400, "手机号格式不正确");
            Account owner = find(phone);
            Map<String, Object> check = new LinkedHashMap<>();
            check.put("userId", owner == null ? null : String.valueOf(owner.id));
            check.put("last_login_game", owner == null ? null : games.get(GAME_ID));
            return check;
        });
        route("/user/bind_send_code.api", r -> {
            signedIn(r);
            sendCode(r.param("phone"));
            return null;
        });
        route("/user/bind_phone_check.api", r -> {
            Account a = signedIn(r);
            if (a.phone != null && !Integer.valueOf(a.id).equals(unbindTokens.remove(r.param("unbind_token")))) {
                throw new Refusal(403, "请先验证原手机");
            }
            String phone = r.param("phone");
            checkCode(phone, r.param("code"));
            Account owner = find(phone);
            if (owner != null && owner != a) owner.phone = null;
            a.phone = phone;
            return null;
        });
        route("/user/real_name.api", r -> {
            Account a = signedIn(r);
            String idCard = r.param("id_card");
            if (r.param("name") == null || r.param("name").isEmpty()) throw new Refusal(400, "请输入真实姓名");
            if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) throw new Refusal(400, "身份证号不正确");
            a.realName = r.param("name");
            a.idCard = idCard;
            return null;
        });
        route("/detail_id.api", r -> rebateText);
        route("/fanli.api", r -> {
            signedIn(r);
            Map<String, Object> found = rebates.get(r.param("child") + "|" + day(r.param("time")));
            if (found != null) return found;
            Map<String, Object> none = new LinkedHashMap<>();
            none.put("game", "");
            return none;
        });
        route("/xiaofei.api", r -> {
            Account a = signedIn(r);
            List<Map<String, Object>> records = new ArrayList<>();
            for (Order o : orders.values()) {
                if (o.account != a.id || !o.paid) continue;
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("id", o.id);
                record.put("money", String.valueOf(o.amount));
                record.put("pay_type", o.channel.equals("wx") ? "微信" : o.channel.equals("ali") ? "支付宝" : "金豆");
                record.put("created_at", o.createdAt);
                records.add(record);
            }
            return records;
        });
        route("/active.api", r -> activities);
        route("/games.api", r -> recommended);
        route("/page/netgame_b_server.api", r -> servers(r, true));
        route("/page/netgame_a_server.api", r -> servers(r, false));
        route("/card/index.api", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> card : cards.values()) {
                Map<String, Object> shown = new LinkedHashMap<>(card);
                @SuppressWarnings("unchecked")
                List<String> codes = (List<String>) shown.remove("codes");
                shown.remove("takers");
                shown.put("total_count", card.get("total_count"));
                shown.put("user_count", (int) card.get("total_count") - codes.size());
                list.add(shown);
            }
            return list;
        });
        route("/card/receive.api", r -> {
            Account a = signedIn(r);
            Map<String, Object> card = cards.get(Integer.valueOf(r.param("id")));
            if (card == null) throw new Refusal(404, "礼包不存在");
            @SuppressWarnings("unchecked")
            Map<Integer, String> takers = (Map<Integer, String>) card.get("takers");
            if (takers.containsKey(a.id)) throw new Refusal(400, "您已领取过该礼包");
            @SuppressWarnings("unchecked")
            List<String> codes = (List<String>) card.get("codes");
            if (codes.isEmpty()) throw new Refusal(400, "礼包已领完");
            String code = codes.remove(0);
            takers.put(a.id, code);
            return code;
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

    /** Adds a gift card with this many codes. */
    public synchronized Map<String, Object> addCard(String name, String content, int codes) {
        Map<String, Object> card = new LinkedHashMap<>();
        int id = cards.size() + 1;
        card.put("id", id);
        card.put("name", name);
        card.put("content", content);
        card.put("des", "每个账号限领一次");
        card.put("total_count", codes);
        List<String> left = new ArrayList<>();
        for (int i = 0; i < codes; i++) left.add("GIFT" + id + "-" + Long.toHexString(random.nextLong()).substring(0, 6).toUpperCase());
        card.put("codes", left);
        card.put("takers", new HashMap<Integer, String>());
        cards.put(id, card);
        return card;
    }

    /** "yyyy-M-d" and "yyyy-MM-dd" name the same day. */
    private static String day(String time) {
        if (time == null) return "";
        String[] p = time.split("-");
        return p.length != 3 ? time : String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    private List<Map<String, Object>> servers(Request r, boolean opened) {
        if (!GAME_ID.equals(r.param("app_id")) && !games.containsKey(r.param("app_id"))) throw new Refusal(404, "游戏不存在");
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> server : servers) {
            if ((((String) server.get("open_time")).compareTo(now) <= 0) == opened) found.add(server);
        }
        return found;
    }

    /** Marks an order paid, as the payment service would once the player pays. */
    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    /** Gives the account a coupon of this amount, usable on orders of at least requireAmount. */
    public synchronized Map<String, Object> giveCoupon(Account a, String name, int amount, int requireAmount) {
        Map<String, Object> c = coupon(name, amount, requireAmount);
        c.put("end_time", "2099-12-31");
        c.put("used", false);
        a.coupons.put((int) c.get("id"), c);
        return c;
    }

    /** Offers a coupon for beans. */
    public synchronized void offerCoupon(String name, int amount, int requireAmount, int beans) {
        Map<String, Object> c = coupon(name, amount, requireAmount);
        c.put("beans_count", beans);
        exchangeable.put((int) c.get("id"), c);
    }

    private Map<String, Object> coupon(String name, int amount, int requireAmount) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", nextCoupon++);
        c.put("name", name);
        c.put("amount", amount);
        c.put("require_amount", requireAmount);
        c.put("require_amount_text", "满" + requireAmount + "元可用");
        return c;
    }

    private static boolean usable(Map<String, Object> coupon, int money) {
        return !(boolean) coupon.get("used") && money >= (int) coupon.get("require_amount");
    }

    /** The coupon as an order of this money sees it. */
    private static Map<String, Object> priced(Map<String, Object> coupon, int money) {
        Map<String, Object> c = new LinkedHashMap<>(coupon);
        c.put("order_money", Math.max(0, money - (int) coupon.get("amount")));
        c.put("can_use", usable(coupon, money));
        return c;
    }

    private Map<String, Object> item(int style, Map<String, Object> value) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("style", style);
        item.put("value", gson.toJson(value));
        return item;
    }

    private static Map<String, Object> entry(String k1, Object v1, String k2, Object v2) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put(k1, v1);
        e.put(k2, v2);
        return e;
    }

    private static Map<String, Object> entry(String k1, Object v1, String k2, Object v2, String k3, Object v3) {
        Map<String, Object> e = entry(k1, v1, k2, v2);
        e.put(k3, v3);
        return e;
    }

    private static Map<String, Object> channel(String name, String icon, String code) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("name", name);
        c.put("icon", icon);
        c.put("code", code);
        return c;
    }

    /** A new unpaid order for the signed-in player, with the coupon taken off when one is given. */
    private Order order(Request r, String channel) {
        Account a = signedIn(r);
        if (realNameForPay && a.idCard == null) throw new Refusal(403, "根据规定，请先完成实名认证");
        int money = Integer.parseInt(r.param("money"));
        int couponId = Integer.parseInt(r.param("coupon_id"));
        int amount = money;
        if (couponId > 0) {
            Map<String, Object> c = a.coupons.get(couponId);
            if (c == null || !usable(c, money)) throw new Refusal(400, "该卡券不可用");
            c.put("used", true);
            amount = Math.max(0, money - (int) c.get("amount"));
        }
        Order o = new Order("o" + (nextOrder++), a.id, channel, money, amount, couponId,
                r.param("target_order"), r.param("target_ext"));
        orders.put(o.id, o);
        return o;
    }

    private static Map<String, Object> rePay(Order o, String url) {
        Map<String, Object> re = new LinkedHashMap<>();
        re.put("order", o.id);
        re.put("url", url);
        return re;
    }

    /** The last SMS code sent to this phone, as the phone that receives it reads it. */
    public synchronized String smsTo(String phone) {
        return sms.get(phone);
    }

    public synchronized Account newAccount() {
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

    /**
     * The code is only stored for smsTo and checkCode, and no SMS is sent. A new code for the same
     * phone replaces the old one, and checkCode removes the code once it matches, so each code can
     * be used only once.
     */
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
        tip.put("is_bind_mitanor_account", a.platformBound);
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
        channel.put("logo_path", images.url("logo.png"));
        channel.put("splash_path", images.url("splash.png"));
        channel.put("name", "官方");

        Map<String, Object> menu = new LinkedHashMap<>();
        menu.put("speed", true);
        menu.put("speed_type", 0);
        Map<String, Object> qqGroup = new LinkedHashMap<>();
        qqGroup.put("name", "示例玩家群");
        qqGroup.put("key", "group-key");
        qqGroup.put("xiaofei", beansPerYuan);
        Map<String, Object> system = new LinkedHashMap<>();
        system.put("menu", menu);
        system.put("text", "欢迎来到示例游戏\\n祝您游戏愉快");
        system.put("kf_qq_group", qqGroup);
        system.put("online_step", onlineStep);
        Map<String, Object> logout = new LinkedHashMap<>();
        logout.put("url", entry("name", "官网", "url", url() + "/index.html"));
        logout.put("image", images.url("logout.png"));
        system.put("logout", logout);
        system.put("is_enable_real_name", realNameForPay ? 1 : 0);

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
