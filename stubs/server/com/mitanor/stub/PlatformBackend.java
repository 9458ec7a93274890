/*
 * Stand-in for the platform server the plug-in layer talks to (com.s.core.service.CoreService),
 * for tests and the example only: it verifies a login from the SDK's uid and token against the
 * SDK stand-in's accounts, creates orders from the pay parameters (unpaid), and keeps the events
 * it receives.
 */
package com.mitanor.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlatformBackend extends StubServer {

    /** Busy: the next this many logins are answered with 30000, as a server that can't cope. */
    public int busy;
    /** A notice, when set, is answered in place of an order. */
    public String notice;
    public final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static PlatformBackend shared;

    public PlatformBackend(SdkBackend sdk) {
        route("/login", r -> {
            if (busy > 0) {
                busy--;
                throw new Refusal(30000, "服务器繁忙，请稍后再试");
            }
            String uid = r.param("uid");
            SdkBackend.Account account = null;
            for (SdkBackend.Account a : sdk.accounts.values()) {
                for (Map<String, Object> child : a.children) {
                    if (child.get("user_id").equals(uid) && child.get("check_token").equals(r.param("token"))) account = a;
                }
            }
            if (account == null) throw new Refusal(401, "登录验证失败");
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("userId", uid);
            user.put("platformUserId", "p" + account.id);
            user.put("token", "s" + Long.toHexString(System.nanoTime()));
            Map<String, Object> verify = new LinkedHashMap<>();
            verify.put("user", user);
            verify.put("certificationType", certification(account.idCard));
            return verify;
        });
        route("/pay", r -> {
            if (r.param("uid") == null) throw new Refusal(401, "未登录");
            Map<String, Object> answer = new LinkedHashMap<>();
            if (notice != null) {
                answer.put("notice", notice);
                return answer;
            }
            String orderId = "P" + (orders.size() + 1);
            Map<String, String> order = new LinkedHashMap<>(r.params);
            order.put("paid", "false");
            orders.put(orderId, order);
            answer.put("orderId", orderId);
            return answer;
        });
        route("/event", r -> {
            events.add(new LinkedHashMap<>(r.params));
            return null;
        });
    }

    /** The platform server of this JVM; starting it points the plug-in at it. */
    public static synchronized PlatformBackend shared() {
        if (shared == null) {
            shared = new PlatformBackend(SdkBackend.shared());
            System.setProperty("s.platform.baseUrl", shared.url() + "/");
        }
        return shared;
    }

    /** 0: no id card on file; 1: a minor; 2: an adult. */
    private static int certification(String idCard) {
        if (idCard == null) return 0;
        int born = Integer.parseInt(idCard.substring(6, 14));
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
        return today - born >= 180000 ? 2 : 1;
    }

    /** The events of one kind, in order. */
    public List<Map<String, String>> events(String event) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (events) {
            for (Map<String, String> e : events) {
                if (event.equals(e.get("event"))) found.add(e);
            }
        }
        return found;
    }
}
