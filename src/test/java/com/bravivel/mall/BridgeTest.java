/*
 * Drives MainActivity through the JsBridge object registered on its WebView and checks what the
 * page would cause: scripts evaluated, views hidden, toasts, clipboard contents, started intents
 * and finishing. Several effects land on the main looper, so tests idle it before asserting. The
 * back-key test presses back repeatedly to cover page navigation and the exit confirmation. The
 * InputDevice shadow delivers Instrumentation key events on the main thread.
 */
package com.bravivel.mall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** The page's calls through JsBridge, as the WebView holds it. */
public class BridgeTest extends AppTest {

    @Test
    public void onLoadOverHidesCoverAndHandsOverDeepLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bravivelmall://open?id=7"))).setup().get();
        bridge(activity).onLoadOver();
        // id=7 is expected to reach the page URL-encoded as id%3D7, with 1 as the second argument.
        assertEquals("ZJJH.onMessage(\"id%3D7\",1)", js(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.maskview).getVisibility());
    }

    @Test
    public void backStepsThePageBackUnlessTurnedOffAndExitsOnSecondPress() {
        MainActivity activity = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        web(activity).setCanGoBack(true);
        // With status 0, back is consumed and runs no script; with 1, it calls the page's
        // viewBack.
        bridge(activity).setGoBackStatus(0);
        // Idled so anything the bridge posted to the main thread applies before the key press.
        idle();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertNull(js(activity));
        bridge(activity).setGoBackStatus(1);
        idle();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("HHR.rootScope.viewBack()", js(activity));

        // Without history, the first back shows the confirmation toast and the second finishes.
        web(activity).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    /** The device's input: Instrumentation's keys reach the app's window. */
    @Implements(Instrumentation.class)
    public static class InputDevice extends ShadowInstrumentation {
        @Implementation
        protected void sendKeySync(KeyEvent event) {
            // Posting delivers the key on the main thread later, as on a device, instead of inside
            // the caller's call.
            new Handler(Looper.getMainLooper()).post(() -> ShadowUiAutomation.injectInputEvent(event));
        }
    }

    @Test
    @Config(shadows = InputDevice.class)
    public void onClosePageSimulatesBack() throws Exception {
        MainActivity activity = launch();
        bridge(activity).onClosePage();
        // Polled because the key arrives later; the toast shows that it reached the activity's
        // back handling.
        awaitToast("再按一次退出程序");
    }

    @Test
    public void toastClearHistoryCleanCacheAndOutApp() {
        MainActivity activity = launch();
        JsBridge bridge = bridge(activity);
        bridge.toast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        bridge.clearHistory();
        bridge.onCleanCache();
        idle();
        assertTrue(web(activity).wasClearHistoryCalled());
        assertTrue(web(activity).wasClearCacheCalled());
        bridge.outApp();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void verificationCheckNetworkAndSystemInfo() {
        MainActivity activity = launch();
        JsBridge bridge = bridge(activity);
        assertEquals("1.0.0", bridge.verification());
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        // Only Wi-Fi counts as true; mobile data gives false.
        assertFalse(bridge.checkNetwork());
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        assertTrue(bridge.checkNetwork());
        // Two numbers such as "[28, 0]": the first positive, the second zero or more.
        assertTrue(bridge.systemInfo().matches("\\[[1-9][0-9]*, [0-9]+]"));
    }

    @Test
    public void copyTextClipsFirstAndAddsTheRest() {
        MainActivity activity = launch();
        // The first string starts the clip, and each further one becomes another item.
        bridge(activity).copyText(new String[]{"first", "second"});
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("first", clip.getItemAt(0).getText());
        assertEquals("second", clip.getItemAt(1).getText());
    }

    @Test
    public void goAppSetOpensDetailsSettings() {
        MainActivity activity = launch();
        bridge(activity).goAppSet();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        // The package: Uri names this app, so settings opens its details page.
        assertEquals("package:com.bravivel.mall", intent.getDataString());
    }
}
