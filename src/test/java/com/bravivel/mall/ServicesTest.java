/*
 * Checks the Alipay pay and sign-in calls, how MainHandler turns their result maps into page
 * scripts and toasts, and the customer-service chat, whose openings are read back from the log tag
 * "Unicorn". The chat flow needs initApp to run first, and logging out drops the user from the
 * next opening.
 */
package com.bravivel.mall;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

/** Alipay pay and sign-in, and the customer-service chat, through their stand-ins. */
public class ServicesTest extends AppTest {

    @Test
    public void alipayPayAndAuthAnswerUnpaid() throws Exception {
        MainActivity activity = launch();
        bridge(activity).alipayPay("order");
        await(() -> "ZJJH.aliOnPayRmbSuccess(0)".equals(js(activity)));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        bridge(activity).alipayAuth("auth");
        await(() -> "ZJJH.aliOnPayAuthSuccess(0)".equals(js(activity)));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayResultsHandedToMainHandler() {
        MainActivity activity = launch();
        // Message 10001 carries a pay result and 10002 an auth result, each as a map with
        // resultStatus and result.
        MainHandler handler = new MainHandler(activity);
        Map<String, String> result = new HashMap<>();
        // Status "9000" counts as success: pay reports 1, and auth also passes the result string
        // in quotes.
        result.put("resultStatus", "9000");
        result.put("result", "auth_code=1");
        handler.obtainMessage(10001, result).sendToTarget();
        assertEquals("ZJJH.aliOnPayRmbSuccess(1)", js(activity));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        handler.obtainMessage(10002, result).sendToTarget();
        assertEquals("ZJJH.aliOnPayAuthSuccess(1,'auth_code=1')", js(activity));
        // Status "8000" reports 0 to the page, with the "confirming" toast and not the failure
        // one.
        result.put("resultStatus", "8000");
        handler.obtainMessage(10001, result).sendToTarget();
        assertEquals("ZJJH.aliOnPayRmbSuccess(0)", js(activity));
        assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the most recent log line under the chat tag; with no such line, get(-1) throws
     * IndexOutOfBoundsException.
     */
    static String lastChat() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unicorn");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void keFuAfterInitAppOpensChatWithUserAndSourceAndLogoutClearsUser() {
        MainActivity activity = launch();
        JsBridge bridge = bridge(activity);
        // The chat opens only after initApp has run and the posted work has been drained.
        bridge.initApp();
        idle();
        bridge.onKeFu("u1", "me.png", "https://shop.example/item", "Item", "c", "vip");
        assertEquals("open 共享通 source=https://shop.example/item Item c user=u1 vip avatar=me.png", lastChat());
        bridge.onKeFulogout();
        // After logout, empty strings give user=null, while the avatar seen earlier, me.png, still
        // appears.
        bridge.onKeFu("", "", "https://shop.example/item", "Item", "c", "");
        assertEquals("open 共享通 source=https://shop.example/item Item c user=null avatar=me.png", lastChat());
    }
}
