/*
 * Hosts the platform plug-in in an activity under test. onCreate loads the default plugins,
 * registers the activity as the SIPlatformFinal callback and attaches it. After that, each
 * lifecycle step, activity result and back press goes to PluginManager. Every _callback is
 * recorded for tests to inspect.
 */
package com.mitanor.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.s.core.callback.CallbackManager;
import com.s.core.plugin.PluginManager;
import com.s.core.plugin.platform.PlatformPlugin;
import com.s.core.plugin.platform.SIPlatformFinal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The example game on the platform: it loads the platform plug-in, registers its callback,
 * attaches itself and forwards its lifecycle and back key. Each action the platform reports is
 * kept, and printed, in order.
 */
public class ExamplePluginActivity extends Activity implements SIPlatformFinal {

    public final List<Integer> actions = new ArrayList<>();
    public final List<Map<String, String>> infos = new ArrayList<>();

    public PlatformPlugin platform() {
        // Looks the plug-in up by type on each call, so it reflects whatever PluginManager holds
        // now.
        return (PlatformPlugin) PluginManager.getInstance().findPluginByType(PlatformPlugin.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginManager.getInstance().loadDefaultPlugins();
        CallbackManager.getInstance().registerCallback(SIPlatformFinal.class, this);
        // Attaching comes last, so the plugins are loaded and the callback registered by then.
        PluginManager.getInstance().attachActivity(this);
    }

    @Override
    public void _callback(int action, Map<String, String> info) {
        // actions and infos grow together, so the same index in both belongs to one callback.
        actions.add(action);
        infos.add(info);
        System.out.println("[game] action " + action + " " + info);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PluginManager.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginManager.getInstance().onDestroy();
        // release follows onDestroy, so the plugins get their destroy step before being released.
        PluginManager.getInstance().release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so a back press does not finish the activity; what happens is up to
        // the plugins.
        PluginManager.getInstance().onBackPressed();
    }
}
