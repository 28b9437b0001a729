/*
 * Stand-in for the customer-service chat SDK (com.qiyukf.unicorn), which no registry serves: it
 * keeps the options and user it is given and logs the chat it would open; it opens nothing
 * before init.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

public class Unicorn {
    private static final String TAG = "Unicorn";
    private static boolean initialized;
    private static YSFOptions options;
    private static YSFUserInfo userInfo;

    public static boolean init(Context context, String appKey, YSFOptions options) {
        Unicorn.options = options;
        initialized = appKey != null;
        return initialized;
    }

    public static void updateOptions(YSFOptions options) {
        Unicorn.options = options;
    }

    public static void setUserInfo(YSFUserInfo userInfo, RequestCallback<Void> callback) {
        Unicorn.userInfo = userInfo;
        callback.onSuccess(null);
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        if (!initialized) {
            Log.w(TAG, "not initialized: " + title);
            return;
        }
        Log.i(TAG, "open " + title + " source=" + source.uri + " " + source.title + " " + source.custom
                + " user=" + (userInfo == null ? null : userInfo.userId + " " + userInfo.data)
                + " avatar=" + (options.uiCustomization == null ? null : options.uiCustomization.rightAvatar));
    }

    public static void logout() {
        userInfo = null;
    }
}
