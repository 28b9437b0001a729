/*
 * Drives MainActivity through connectivity broadcasts, push broadcasts, bridge calls and its
 * WebViewClient, and checks what it starts, requests or runs in the page. Each test launches the
 * app, changes something from outside, drains the main looper or waits on a condition, and then
 * asserts. The recorded request paths show what reached the served endpoints. The script the
 * activity last ran shows what reached the page.
 */
package com.bravivel.mall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.*;
import android.net.*;
import android.os.Looper;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

/** The offline page, push messages, links out of the page and the update check. */
public class NetworkPushTest extends AppTest {
    /**
     * Extra key that carries the notification text; the test puts it on the broadcast and expects
     * the same key on the activity started from it.
     */
    static final String ALERT = "cn.jpush.android.ALERT";

    /**
     * Installs the given active network, where null means no network, and broadcasts the
     * connectivity change. It then drains the main looper and moves its clock two seconds ahead,
     * so that tasks the receiver posts with a delay inside that window have run before the caller
     * asserts.
     */
    static void networkChanges(NetworkInfo info) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void offlinePageOpensAndClosesWithTheNetwork() throws Exception {
        MainActivity activity = launch();
        // With no active network the running activity is expected to open the offline page.
        networkChanges(null);
        Intent offline = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetWorkActivity.class.getName(), offline.getComponent().getClassName());
        NetWorkActivity page = Robolectric.buildActivity(NetWorkActivity.class, offline).setup().get();
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI);
        networkChanges(wifi);
        String version = "/mall_v2/data/v2data.json"; // the page never loaded: the version check runs again
        // indexOf differs from lastIndexOf only once the path has been requested at least twice:
        // once at launch and once more after the network returned.
        await(() -> requests.indexOf(version) != requests.lastIndexOf(version));
        // Marks the page as loaded so the next reconnect does not start the version check again.
        bridge(activity).onLoadOver();
        // Puts the offline page on top of the recorded task list, because the reconnect is
        // expected to close that page only when it is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), NetWorkActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        networkChanges(wifi);
        assertTrue(page.isFinishing());
    }

    @Test
    public void registrationIdArrivingAfterLoginIsSentWithIt() throws Exception {
        MainActivity activity = launch();
        // Login happens before any registration id is known, so only the status is stored and the
        // bind request has to wait.
        bridge(activity).onLogin("1");
        idle();
        assertEquals("1", app().getSharedPreferences("login", 0).getString("loginStatus", null));
        app().sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION")
                .putExtra("cn.jpush.android.REGISTRATION_ID", "rid 1"));
        // The space in the id arrives percent-encoded as %20 in the bind query.
        await(() -> requests.contains("/mall_v2/push/bind?clientId=rid%201&loginStatus=1"));
        bridge(activity).onLogin("0"); // the id is known now: sent at once
        await(() -> requests.contains("/mall_v2/push/bind?clientId=rid%201&loginStatus=0"));
    }

    @Test
    public void openedNotificationStartsTheAppOrReachesThePage() {
        // No activity is running, so opening the notification has to start one, and the message
        // text has to travel on that intent.
        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra(ALERT, "id=1"));
        idle();
        Intent start = shadowOf(app()).getNextStartedActivity();
        assertEquals("id=1", start.getStringExtra(ALERT));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // The message reaches the page only after it reports that loading is over; the trailing 1
        // is part of the expected call.
        bridge(activity).onLoadOver();
        assertEquals("ZJJH.onMessage(\"id=1\",1)", js(activity));
        // While the activity is alive, a second opened notification reaches the page script
        // directly, with no new launch and no idle step.
        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra(ALERT, "id=2"));
        assertEquals("ZJJH.onMessage(\"id=2\",1)", js(activity));
    }

    @Test
    public void otherSchemesLeaveTheWebView() {
        MainActivity activity = launch();
        WebViewClient client = web(activity).getWebViewClient();
        // For an https address the client returns false, which leaves the load to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(null, "https://shop.example/a"));
        // Other schemes return true, and the activity is started with the URI as its data.
        assertTrue(client.shouldOverrideUrlLoading(null, "tel:10086"));
        assertEquals(Uri.parse("tel:10086"), shadowOf(activity).getNextStartedActivity().getData());
        // From here on, startActivity fails for intents nothing resolves, so the unknown scheme
        // shows the client still consumes the URL and does not throw.
        shadowOf(app()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(null, "nosuchapp://x"));
    }

    @Test
    public void newerVersionOffersUpdateAndEqualDoesNot() throws Exception {
        // Version code 1 counts as not newer, so no dialog may appear.
        serve("/mall_v2/data/android.json", "{\"code\":1,\"url\":\"https://shop.example/app.apk\"}");
        launch();
        await(() -> requests.contains("/mall_v2/data/android.json"));
        // The await proves only that the request was sent, so the short sleep and the idle let any
        // response handling finish before the missing dialog is asserted.
        Thread.sleep(200);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Code 2 is newer, so the dialog appears, and its positive button opens the served package
        // URL.
        serve("/mall_v2/data/android.json", "{\"code\":2,\"url\":\"https://shop.example/app.apk\"}");
        MainActivity activity = launch();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("https://shop.example/app.apk"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
