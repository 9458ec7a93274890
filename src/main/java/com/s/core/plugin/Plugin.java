package com.s.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A plug-in that PluginManager loads by name and hands the host Activity's lifecycle to. The
 * lifecycle hooks do nothing here; plug-ins override the ones they need.
 */
public abstract class Plugin {

    private Activity activity;

    /** Plug-ins are found by tag; 0 unless a plug-in sets its own. */
    public int getTag() {
        return 0;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    protected void onStart() {
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    protected void onRestart() {
    }

    protected void onNewIntent(Intent intent) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onConfigurationChanged(Configuration newConfig) {
    }

    protected void onWindowFocusChanged(boolean hasFocus) {
    }

    protected void onSaveInstanceState(Bundle outState) {
    }

    protected void onBackPressed() {
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Lets go of the host Activity. */
    protected void release() {
        activity = null;
    }
}
