/*
 * Sends form-encoded POST requests to the platform server and turns each JSON answer into a
 * success or error callback. post wraps a request in a Runnable. That Runnable goes to the worker
 * looper, or waits in pending until start creates the looper and flushes the queue in call order.
 * send runs on the worker and maps any exception to an empty object, which is read as
 * NETWORK_ERROR. baseUrl is read when a request is sent, so init must come first.
 */
package com.s.core.service;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.s.core.model.SdkError;
import com.s.core.util.ConfigManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform server's client. Every request carries the game id. Requests go out one at a time
 * on its own thread once it has started; those made before that wait for it. Each answer is
 * {code, msg, data}, code 200 being success, and reaches the caller on the main thread.
 */
public final class CoreService {

    public static final int SUCCESS = 200;
    /** The request did not get through; worth one more try. */
    public static final int NETWORK_ERROR = 30000;

    public interface Callback {
        void onResult(JSONObject data);

        void onError(SdkError error);
    }

    private static CoreService instance;
    /**
     * Created with the main looper, so callbacks run on the main thread whatever thread called
     * post.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private Handler worker;
    private String baseUrl;

    public static synchronized CoreService getInstance() {
        if (instance == null) {
            instance = new CoreService();
        }
        return instance;
    }

    public synchronized void init(Activity activity) {
        baseUrl = ConfigManager.getInstance().getBaseUrl();
    }

    /**
     * A second call reuses the thread and only flushes what is pending; a single looper keeps
     * queued requests in order.
     */
    public synchronized void start() {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("SPlatformCore");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        for (Runnable request : pending) {
            worker.post(request);
        }
        pending.clear();
    }

    /** Posts the params as a form to baseUrl + path; callback may be null. */
    public synchronized void post(final String path, final Map<String, String> params, final Callback callback) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = send(path, params);
                // With no callback the request is still sent and its answer dropped.
                if (callback == null) return;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty answer from a failed send has no code, so it falls to
                        // NETWORK_ERROR; a missing msg gives the fixed default text.
                        int code = answer.optInt("code", NETWORK_ERROR);
                        if (code == SUCCESS) {
                            // optJSONObject yields null when data is absent or not an object, so
                            // onResult can receive null.
                            callback.onResult(answer.optJSONObject("data"));
                        } else {
                            callback.onError(new SdkError(code, answer.optString("msg", "网络异常，请重试")));
                        }
                    }
                });
            }
        };
        if (worker != null) {
            worker.post(request);
        } else {
            pending.add(request);
        }
    }

    private JSONObject send(String path, Map<String, String> params) {
        try {
            // Copied so the caller's map is untouched; gameId overwrites any value the caller put
            // under that key.
            Map<String, String> fields = new HashMap<>(params);
            fields.put("gameId", ConfigManager.getInstance().getSdkConfig().gameId);
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (e.getValue() == null) continue;
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            // baseUrl and path are joined with nothing between them, so baseUrl must carry any
            // separator.
            HttpURLConnection http = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // For HTTP error statuses getInputStream throws, so those answers also come back as an
            // empty object.
            try (InputStream in = http.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                return new JSONObject(body.toString("UTF-8"));
            }
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
