/*
 * Adapts every WebView file-input hook to MainActivity.openFileChooserCallBack, which takes a
 * single-Uri callback and an accept type. The two openFileChooser methods are not overrides; older
 * WebViews call them by name and exact signature.
 */
package com.bravivel.mall;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's file input to MainActivity, which keeps a single-Uri callback.
 */
public class MyWebChromeClient extends WebChromeClient {
    private final MainActivity activity;

    public MyWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    // Android 3.0 - 4.0
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        activity.openFileChooserCallBack(uploadMsg, acceptType);
    }

    // Android 4.1 - 4.4
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // capture is dropped, so a request for direct camera capture is not forwarded.
        activity.openFileChooserCallBack(uploadMsg, acceptType);
    }

    // Android 5.0+
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        activity.openFileChooserCallBack(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                // A null result stays null; one Uri becomes a one-element array, so only single
                // selection reaches the page.
                filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
            }
        }, null);
        // true tells the WebView the chooser is handled and the callback will be answered.
        return true;
    }
}
