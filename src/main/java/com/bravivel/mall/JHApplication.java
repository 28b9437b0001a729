/*
 * Application object that activities and receivers reach through getApplication to share the main
 * activity, its WebView and the last share target. onCreate relaxes the VM policy and registers a
 * connectivity receiver that forwards each change to the main activity when one is set.
 * runJavascript moves script evaluation onto the main thread. saveVersion and loadVersion store a
 * Version as JSON under one key of a private preferences file.
 */
package com.bravivel.mall;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.webkit.WebView;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;

import yd.util.net.json.JsonException;
import yd.util.net.json.JsonParser;

/**
 * Holds what the activities share: the main activity and its WebView, and the target of the
 * last WeChat share.
 */
public class JHApplication extends Application {
    public static final String UNICORN_APP_KEY = "YOUR_UNICORN_APP_KEY";
    /**
     * Null until assigned; the connectivity receiver checks it before forwarding a change.
     */
    public MainActivity mainActivity;
    public WebView xwalkview;
    public String lastShareTarget;

    @Override
    public void onCreate() {
        super.onCreate();
        // The camera intents hand over file: Uris (MainActivity, MipcaActivityCapture).
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // 网络变化时通知首页（清单中的接收器在 Android 7 以后收不到此广播）
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mainActivity != null) {
                    mainActivity.onNetChange();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Initializes the SDKs that wait for the page's go-ahead.
     */
    public void init() {
        Unicorn.init(this, UNICORN_APP_KEY, new YSFOptions());
    }

    public void runJavascript(final String js) {
        // WebView calls belong on the main thread, so the script is posted there; a caller on any
        // thread returns before the script runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                xwalkview.evaluateJavascript(js, null);
            }
        });
    }

    public void saveVersion(Version version) {
        try {
            // A serialization failure is only logged, leaving any earlier stored version in place.
            getVersionStore().edit().putString("version", JsonParser.objToJson(version)).apply();
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    public Version loadVersion() {
        String json = getVersionStore().getString("version", null);
        try {
            // Null both when nothing was saved yet and when the stored JSON no longer parses as a
            // Version.
            return json == null ? null : JsonParser.jsonToPojo(json, Version.class);
        } catch (JsonException e) {
            return null;
        }
    }

    private SharedPreferences getVersionStore() {
        return getSharedPreferences("version", MODE_PRIVATE);
    }
}
