/*
 * Stand-in for the Alipay SDK's AuthTask, which no registry serves: a sign-in service can't be had
 * here, so every sign-in answers as cancelled by the user (resultStatus 6001), never signed in.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return PayTask.cancelled();
    }
}
