/*
 * Checks the WeChat share, pay and login flows, and the replies to them. Each bridge call starts
 * WXEntryActivity; when that activity is built, it sends the request on, and the extras of the
 * next started activity are what WeChat received. The setup registers a package named
 * com.tencent.mm with pay-entry metadata and serves a yellow image. Replies go straight to
 * WXEntryActivity.onResp, and the page script shows the result. Renderer gives the WebView real
 * bounds so the page screenshot has a size.
 */
package com.bravivel.mall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.*;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bravivel.mall.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;

/** Share, pay and login through the WeChat SDK; WeChat is the package the test installs. */
public class WeChatTest extends AppTest {
    /**
     * Expected centre colours of the bundled "bang" icon, the app icon and the mini-program logo,
     * compared within a tolerance of 8 per channel.
     */
    static final int BANG = Color.rgb(200, 30, 40), APP = Color.rgb(30, 100, 210), LOGO = Color.rgb(230, 120, 20);
    MainActivity activity;
    JsBridge bridge;

    @Before
    public void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        // Declaring a pay entry class in the metadata registers the package as WeChat with pay
        // support.
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(app().getPackageManager()).installPackage(wechat);
        served.put("/img.png", png(Color.YELLOW));
        activity = launch();
        bridge = bridge(activity);
    }

    /** Starts WXEntryActivity as the bridge asked, and returns the request that reached WeChat. */
    Bundle toWeChat() throws Exception {
        // Builds the entry activity from the intent the bridge started, then waits because the
        // request to WeChat may be sent after some posted or background work.
        entry();
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity().getExtras();
    }

    static void entry() {
        // Consumes the next started activity, so it has to be the one the bridge asked for.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
    }

    /**
     * Decodes the thumbnail bytes and compares the blue, green and red bytes of its centre pixel,
     * shifts 0, 8 and 16, each within 8; alpha is not checked.
     */
    static void assertThumb(int expected, Bundle request) {
        byte[] data = request.getByteArray("_wxobject_thumbdata");
        Bitmap thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
        int actual = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) assertEquals(expected >> shift & 255, actual >> shift & 255, 8);
    }

    @Test
    public void webPageShareWithBundledIcon() throws Exception {
        // "timeline" maps to scene 1; with no image URL the bundled "bang" icon becomes the
        // thumbnail.
        bridge.wxShareMessage("Title", "Desc", "https://shop.example/p", "bang", "timeline");
        Bundle request = toWeChat();
        assertEquals("Title", request.getString("_wxobject_title"));
        assertEquals("Desc", request.getString("_wxobject_description"));
        assertEquals("https://shop.example/p", request.getString("_wxwebpageobject_webpageUrl"));
        assertEquals(1, request.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertThumb(BANG, request);
    }

    @Test
    public void webPageShareWithImageUrlFallsBackToAppIcon() throws Exception {
        // "session" maps to scene 0, and the served image URL becomes the thumbnail.
        bridge.wxShareMessage("T", "D", "https://shop.example/p", "bang", "session", "https://shop.example/img.png");
        Bundle request = toWeChat();
        assertEquals(0, request.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertThumb(Color.YELLOW, request);
        // none.png is not served, so the thumbnail falls back to the app icon.
        bridge.wxShareMessage("T", "D", "https://shop.example/p", "bang", "session", "https://shop.example/none.png");
        assertThumb(APP, toWeChat());
    }

    /** The WebView's renderer, which gives the view its frame and draws on the UI thread only;
     * Robolectric has none. */
    @Implements(WebView.class)
    public static class Renderer extends ShadowWebView {
        @ForType(View.class)
        interface Frame {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        /**
         * Passes layout to the real View, so the WebView gets real bounds.
         */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(Frame.class, realView).setFrame(left, top, right, bottom);
        }

        @Implementation
        protected void onDraw(Canvas canvas) {
            // Fails the test if the page is drawn anywhere but the main thread.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
        }
    }

    @Test
    @Config(shadows = Renderer.class)
    public void imageShareFromUrlAndScreenshot() throws Exception {
        // In "url" mode the image is downloaded, sent as image data, and also shrunk into the
        // thumbnail.
        bridge.wxShareImageMessage("https://shop.example/img.png", "session", "url");
        Bundle request = toWeChat();
        assertNotNull(request.getByteArray("_wximageobject_imageData"));
        assertThumb(Color.YELLOW, request);
        awaitToast("进入微信...");
        // A failed download shows the network toast, and nothing is sent to WeChat.
        bridge.wxShareImageMessage("https://shop.example/none.png", "session", "url");
        entry();
        awaitToast("网络好像出现问题了...");
        assertNull(shadowOf(app()).getNextStartedActivity());
        // "cutImage" ignores the empty URL and shares a screenshot of the page to the timeline.
        bridge.wxShareImageMessage("", "timeline", "cutImage");
        assertEquals(1, toWeChat().getInt("_wxapi_sendmessagetowx_req_scene"));
        // About 2.5 seconds after the share, the page is sent back in its history.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("window.history.back()", js(activity));
    }

    @Test
    public void miniProgramWithLogoOrDownloadedThumb() throws Exception {
        // The type string "1" arrives as mini-program type 1, and the scene is 0 here; with no
        // image URL the bundled logo is the thumbnail.
        bridge.wxShareMiniProgram("T", "D", "https://shop.example/m", "1", "gh_1", "/pages/a");
        Bundle request = toWeChat();
        assertEquals("gh_1", request.getString("_wxminiprogram_username"));
        assertEquals("/pages/a", request.getString("_wxminiprogram_path"));
        assertEquals(1, request.getInt("_wxminiprogram_type"));
        assertEquals(0, request.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertThumb(LOGO, request);
        bridge.wxShareMiniProgram("T", "D", "https://shop.example/m", "0", "gh_1", "/pages/a", "https://shop.example/img.png");
        assertThumb(Color.YELLOW, toWeChat());
    }

    @Test
    public void payAndLoginRequests() throws Exception {
        // Each pay field arrives as _wxapi_payreq_ plus its name; the app id comes from
        // WXEntryActivity.WX_APP_ID and is not passed through the bridge.
        bridge.wxPayRmb("partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "sig");
        Bundle pay = toWeChat();
        String[] fields = {"appid", "partnerid", "prepayid", "packagevalue", "noncestr", "timestamp", "sign"};
        String[] values = {WXEntryActivity.WX_APP_ID, "partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "sig"};
        for (int i = 0; i < fields.length; i++) assertEquals(values[i], pay.getString("_wxapi_payreq_" + fields[i]));
        bridge.wxSendAuth();
        assertEquals("snsapi_userinfo", toWeChat().getString("_wxapi_sendauth_req_scope"));
    }

    /**
     * Sets the error code on the given reply, delivers it directly, and returns the script the
     * page then ran.
     */
    String reply(WXEntryActivity entry, BaseResp resp, int errCode) {
        resp.errCode = errCode;
        entry.onResp(resp);
        return js(activity);
    }

    @Test
    public void repliesReachThePage() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The share reply reads the stored target: a mini-program success reports 2, and a
        // timeline cancel reports 1,0.
        app().lastShareTarget = "mini_program";
        assertEquals("ZJJH.wxOnShareSuccess(2)", reply(entry, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
        app().lastShareTarget = "timeline";
        assertEquals("ZJJH.wxOnShareSuccess(1,0)", reply(entry, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("ZJJH.wxOnPayRmbSuccess(1)", reply(entry, new PayResp(), BaseResp.ErrCode.ERR_OK));
        assertEquals("ZJJH.wxOnPayRmbSuccess(0)", reply(entry, new PayResp(), BaseResp.ErrCode.ERR_COMM));
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "c0de";
        // A successful login passes the code in quotes; a denial calls wxSendAuth with no
        // arguments.
        assertEquals("ZJJH.wxSendAuth('c0de')", reply(entry, login, BaseResp.ErrCode.ERR_OK));
        assertEquals("ZJJH.wxSendAuth()", reply(entry, login, BaseResp.ErrCode.ERR_AUTH_DENIED));
    }

    @Test
    public void withoutWeChat() {
        // With WeChat removed, the entry activity shows the "not installed" toast, hides the
        // page's loading view, and starts nothing.
        shadowOf(app().getPackageManager()).deletePackage("com.tencent.mm");
        bridge.wxSendAuth();
        entry();
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast());
        assertEquals("ZJJH.hideLoading()", js(activity));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
