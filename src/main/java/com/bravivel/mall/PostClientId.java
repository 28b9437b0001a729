/*
 * Binds the push client id to the page's login status once both are known, in either order. Each
 * setter stores its value and posts when the other is already present, so a later change of either
 * posts again. Each request runs on its own thread, and failures are only logged.
 */
package com.bravivel.mall;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import yd.util.net.http.HttpProxy;

/**
 * Binds the push client id to the login status on the shop server.
 */
public class PostClientId {
    private static final String BIND_URL = "https://shop.example/mall_v2/push/bind";
    private final MainActivity activity;
    private String clientId;
    private String loginStatus;

    public PostClientId(MainActivity activity) {
        this.activity = activity;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
        // 登录状态先到时，客户端id到达后再发送
        if (loginStatus != null) {
            post();
        }
    }

    /**
     * The status is always saved to preferences, but only a call with post true records it for
     * binding; otherwise nothing is sent.
     */
    public void setLoginStatus(boolean post, String loginStatus, Context context) {
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("loginStatus", loginStatus).apply();
        if (post) {
            this.loginStatus = loginStatus;
            if (clientId != null) {
                post();
            }
        }
    }

    private void post() {
        // Both values are URI-encoded, so an & or = inside them cannot break the query.
        final String url = BIND_URL + "?clientId=" + Uri.encode(clientId)
                + "&loginStatus=" + Uri.encode(loginStatus);
        new Thread() {
            @Override
            public void run() {
                try {
                    new HttpProxy().requestString(url);
                } catch (Exception e) {
                    Log.e(activity.TAG, "PostClientId: " + url, e);
                }
            }
        }.start();
    }
}
