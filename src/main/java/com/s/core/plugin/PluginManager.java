/*
 * Keeps one shared registry of plugin instances and forwards Activity lifecycle calls to each of
 * them. Plugins enter through addPlugin, or through loadPlugin, which creates them by reflection;
 * loadDefaultPlugins feeds the built-in class names into loadPlugin. A class is registered at most
 * once, checked by class name. The list holds plugins in registration order, and every forwarding
 * method walks it in that order.
 */
package com.s.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class PluginManager {

    /**
     * Fully qualified names that loadDefaultPlugins tries in turn; a name whose class cannot be
     * found is skipped silently.
     */
    final private String[] pluginClassNames = new String[]{
            "com.s.plugin.platform.SPlatformWrapper",
            "com.s.plugin.share.SShareWrapper"
    };
    private static PluginManager instance;
    private List<Plugin> plugins = new ArrayList<Plugin>();

    private PluginManager() {

    }

    /**
     * Lazily created on the first call; later calls return the same manager and the same plugin
     * list.
     */
    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * Returns false for null, or when a plugin of the same class name is already registered;
     * otherwise the result of List.add, which is true for an ArrayList.
     */
    public boolean addPlugin(Plugin newPlugin) {

        if (newPlugin == null)
            return false;

        Plugin plugin = findPlugin(newPlugin.getClass());
        if (plugin != null)
            return false;

        return this.plugins.add(newPlugin);
    }

    public boolean loadPlugin(Class<?> aClass) {
        boolean bRet = false;
        // do/while(false) serves as a block that break can leave early; bRet stays false on each
        // early exit.
        do {
            if (aClass == null)
                break;

            if (null != findPlugin(aClass))
                break;

            try {
                // Needs a no-argument constructor. A class that is not a Plugin fails the cast
                // with ClassCastException; that is caught here and the method returns false.
                Plugin plugin = (Plugin) aClass.newInstance();
                bRet = addPlugin(plugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);

        return bRet;
    }

    public Plugin findPlugin(Class<?> aClass) {
        // Compares class names rather than Class objects, so only the exact class matches and a
        // subclass does not. findPluginByType is the lookup that accepts subclasses.
        for (Plugin plugin : plugins)
            if (plugin.getClass().getName().equals(aClass.getName())) {
                return plugin;
            }
        return null;
    }

    public Plugin findPluginByName(String name) {
        for (Plugin plugin : plugins)
            if (plugin.getClass().getName().equals(name)) {
                return plugin;
            }
        return null;
    }

    /**
     * Returns the first match in registration order when several plugins share the type.
     */
    public Plugin findPluginByType(Class<?> pluginClass) {
        for (Plugin plugin : plugins) {
            //判断是否实现了该接口，或则继承的父类是该类或者接口
            if (pluginClass.isAssignableFrom(plugin.getClass())) {
                return plugin;
            }
        }
        return null;
    }

    public Plugin findPluginByTag(int tag) {
        for (Plugin plugin : plugins) {

            if (tag == plugin.getTag())
                return plugin;
        }

        return null;
    }

    public void attachActivity(Activity activity) {
        for (Plugin plugin : plugins)
            plugin.attachActivity(activity);
    }

    public void loadDefaultPlugins() {

        // Already registered names are skipped before reflection, so repeated calls add nothing
        // new.
        for (String className : pluginClassNames) {
            if (findPluginByName(className) != null)
                continue;
            Class<?> pluginClass;
            try {
                pluginClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                continue;
            }
            loadPlugin(pluginClass);
        }
    }

    /**
     * Each forwarding method below calls the plugins in registration order. An exception thrown by
     * one plugin propagates, and the plugins after it miss that call.
     */
    public void onStart() {
        for (Plugin plugin : plugins)
            plugin.onStart();
    }

    public void onPause() {
        for (Plugin plugin : plugins)
            plugin.onPause();
    }

    public void onResume() {
        for (Plugin plugin : plugins)
            plugin.onResume();
    }

    public void onStop() {
        for (Plugin plugin : plugins)
            plugin.onStop();
    }

    public void onDestroy() {
        for (Plugin plugin : plugins)
            plugin.onDestroy();
    }

    public void onRestart() {
        for (Plugin plugin : plugins)
            plugin.onRestart();
    }

    public void onNewIntent(Intent intent) {
        for (Plugin plugin : plugins)
            plugin.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Plugin plugin : plugins)
            plugin.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (Plugin plugin : plugins)
            plugin.onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (Plugin plugin : plugins)
            plugin.onWindowFocusChanged(hasFocus);
    }

    public void onSaveInstanceState(Bundle outState) {
        for (Plugin plugin : plugins)
            plugin.onSaveInstanceState(outState);
    }

    public void onBackPressed() {
        for (Plugin plugin : plugins)
            plugin.onBackPressed();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Plugin plugin : plugins)
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The list itself is kept, so the same plugins still receive any later forwarded calls.
     */
    public void release() {
        for (Plugin plugin : plugins)
            plugin.release();
    }

}
