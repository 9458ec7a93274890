/*
 * Acts as a game activity under test: it starts the SDK with its own callback and forwards each
 * lifecycle step and activity result. It records every callback the SDK makes as a text line that
 * tests can wait for. Tests read reports and login directly from the instance.
 */
package com.mitanor.example;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mitanor.sdk.SDK;
import com.mitanor.sdk.SdkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The example game: it starts the SDK with its callback and forwards its lifecycle, as a game
 * does. What the SDK reports is kept, and printed, in order.
 */
public class ExampleGameActivity extends Activity implements SdkCallback.Callback {

    public static final String EXTRA_APP_ID = "appid";

    public final List<String> reports = new ArrayList<>();
    /**
     * Null until onLogin; tests set it back to null before an action and poll until it is filled
     * again.
     */
    public HashMap<String, String> login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getIntent().getStringExtra(EXTRA_APP_ID);
        // The app id comes from the intent extra, so each test picks the game it starts.
        SDK.init(this, appId, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDK.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDK.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDK.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDK.onActivityResult(requestCode, resultCode, data);
    }

    /** SDK.init asked the player for storage and stopped; once it is granted, the game starts the SDK again. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted storage-write entry reruns init; a refusal leaves init not rerun.
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                SDK.init(this, getIntent().getStringExtra(EXTRA_APP_ID), this);
            }
        }
    }

    private void report(String what) {
        // Each line is both stored for waitForReport and printed, so the output shows the SDK's
        // callbacks in order.
        reports.add(what);
        System.out.println("[game] " + what);
    }

    @Override
    public void onLogin(HashMap<String, String> cp_param) {
        login = cp_param;
        // The report carries only userId; the full map stays in login.
        report("onLogin " + cp_param.get("userId"));
    }

    @Override
    public void onPay(String payment, String transNo, String extPay) {
        report("onPay " + payment + " " + transNo + " " + extPay);
    }

    @Override
    public void initSuccess() {
        report("initSuccess");
    }

    @Override
    public void onLogout(boolean success) {
        report("onLogout " + success);
    }

    @Override
    public void onError(int code, String msg) {
        report("onError " + code + " " + msg);
    }
}
