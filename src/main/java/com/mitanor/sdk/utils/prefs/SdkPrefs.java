/*
 * SDK-specific settings stored through the static Prefs file: floating-menu gravity and position,
 * splash and notice state, an active id, a JSON list of checked account ids, and per-game login
 * histories serialized with Gson. init binds Prefs to the activity held by SdkContext and must run
 * before any other method. The list records follow a read-modify-write pattern: each save loads
 * the current list, appends one entry, and writes the whole list back as one string.
 */
package com.mitanor.sdk.utils.prefs;

import android.text.TextUtils;
import android.view.Gravity;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.utils.ZLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SdkPrefs extends Prefs {
    private static String GRAVITY_PATH = "GRAVITY_PATH";
    private static String GRAVITY_POINT = "GRAVITY_POINT";
    private static String LAST_LOGIN_METHOD_PATH = "LAST_LOGIN_METHOD";
    private static String LOGIN_RECORD_PATH = "LOGIN_RECORD_PATH";
    private static String ACCOUNT_POINT_CHECK_PATH = "ACCOUNT_POINT_CHECK_PATH";
    private static String SPLASH_PATH = "SPLASH_PATH";
    private static String SP_ACTIVE_ID = "SP_ACTIVE_ID";
    private static String SPLASH_IMAGE_URL = "SPLASH_IMAGE_URL";
    private static String SHOW_FLOATING_DIALOG = "SHOW_FLOATING_DIALOG";
    private static String SHOW_NOTICE_DIALOG = "show_notice_dialog";
    private static String SP_NOTICE_ID = "sp_notice_id";

    public static final String PREFS_PHONE = "PREFS_PHONE";
    public static final String PREFS_ACCOUNT = "PREFS_ACCOUNT";

    /**
     * Returns an empty string when no active id has been saved.
     */
    public static String getActiveId() {
        return get(SP_ACTIVE_ID, "");
    }

    /**
     * Returns null when nothing is stored or the text is not a valid JSON array; a parse error is
     * only printed.
     */
    public static JSONArray getCheckRecord() {
        JSONArray jsonArray = null;
        String json = get(ACCOUNT_POINT_CHECK_PATH, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                jsonArray = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Each game has its own key, made of the prefix plus the game id; for example, game "12" uses
     * LOGIN_RECORD_PATH12. Returns null when no history is stored for that game.
     */
    public static List<String> getLoginRecord(String gameId) {
        String json = get(LOGIN_RECORD_PATH + gameId, "");
        List<String> list = null;
        if (!TextUtils.isEmpty(json)) {
            ZLog.d(json);
            list = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        }
        return list;
    }

    /**
     * Defaults to vertically centred on the right edge until saveMenuGravity stores another value.
     */
    public static int getMenuGravity() {
        return get(GRAVITY_PATH, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    }

    /**
     * Returns 0 when no notice id has been saved.
     */
    public static int getNoticeId() {
        return get(SP_NOTICE_ID, 0);
    }

    public static String getSplash() {
        return get(SPLASH_PATH, "");
    }

    public static String getSplashImageUrl() {
        return get(SPLASH_IMAGE_URL, "");
    }

    /**
     * Matches against the decimal string of id, the form in which saveCheckRecord stores it; a
     * missing or unparsable record gives false.
     */
    public static boolean hasCheckAccount(int id) {
        JSONArray array = getCheckRecord();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    if (array.getString(i).equals(String.valueOf(id))) return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static void init() {
        init(SdkContext.getInstance().mActivity);
    }

    /**
     * This flag and the notice dialog flag both default to true until set otherwise.
     */
    public static boolean isShowFloatingDilaog() {
        return get(SHOW_FLOATING_DIALOG, true);
    }

    public static boolean isShowNoticeDialog() {
        return get(SHOW_NOTICE_DIALOG, true);
    }

    public static void saveActiveId(String activeId) {
        set(SP_ACTIVE_ID, activeId);
    }

    /**
     * Appends without checking for duplicates, so saving 3 twice stores ["3","3"]. A malformed
     * stored record reads as null and is replaced by a new array that holds only this id.
     */
    public static void saveCheckRecord(int id) {
        JSONArray jsonArray = getCheckRecord();
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        jsonArray.put(String.valueOf(id));
        set(ACCOUNT_POINT_CHECK_PATH, jsonArray.toString());
    }

    /**
     * Appends userId to the game's list even if it is already present; for example, saving u1 and
     * then u2 for game 12 stores ["u1","u2"].
     */
    public static void saveLoginRecord(String gameId, String userId) {
        List<String> list = getLoginRecord(gameId);
        if (list == null) {
            list = new ArrayList<String>();
        }
        list.add(userId);
        Gson gson = new Gson();
        set(LOGIN_RECORD_PATH + gameId, gson.toJson(list));
    }

    public static void saveMenuGravity(int gravity) {
        set(GRAVITY_PATH, gravity);
    }

    /**
     * Stored as one string "x/y"; for example, 10 and 20 become "10/20".
     */
    public static void saveMenuPosition(int x, int y) {
        set(GRAVITY_POINT, String.valueOf(x) + "/" + String.valueOf(y));
    }

    public static void saveSplash(String splash) {
        set(SPLASH_PATH, splash);
    }

    public static void setFloatingDilaog(boolean status) {
        set(SHOW_FLOATING_DIALOG, status);
    }

    public static void setNoticeDialog(boolean status) {
        set(SHOW_NOTICE_DIALOG, status);
    }

    public static void setNoticeId(int id) {
        set(SP_NOTICE_ID, id);
    }

    public static void setSplashImageUrl(String url) {
        set(SPLASH_IMAGE_URL, url);
    }
}
