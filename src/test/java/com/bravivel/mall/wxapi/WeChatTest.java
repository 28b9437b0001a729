package com.bravivel.mall.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bravivel.mall.AppTest;
import com.bravivel.mall.JsBridge;
import com.bravivel.mall.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** Share, pay and login through the WeChat SDK; WeChat is the package the test installs. */
public class WeChatTest extends AppTest {
    static final int BANG = Color.rgb(200, 30, 40), APP = Color.rgb(30, 100, 210), LOGO = Color.rgb(230, 120, 20);
    static final int SERVED = Color.rgb(250, 250, 0);
    MainActivity activity;
    JsBridge bridge;

    @Before
    public void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(app().getPackageManager()).installPackage(wechat);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(SERVED);
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        served.put("/img.png", png.toByteArray());
        activity = launch();
        bridge = bridge(activity);
    }

    /** Starts WXEntryActivity as the bridge asked, and returns the request that reached WeChat. */
    Bundle toWeChat() throws Exception {
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity().getExtras();
    }

    static void assertThumb(int expected, Bundle request) {
        byte[] data = request.getByteArray("_wxobject_thumbdata");
        Bitmap thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
        int actual = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void webPageShareWithBundledIcon() throws Exception {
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
        bridge.wxShareMessage("T", "D", "https://shop.example/p", "bang", "session", "https://shop.example/img.png");
        Bundle request = toWeChat();
        assertEquals(0, request.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertThumb(SERVED, request);
        bridge.wxShareMessage("T", "D", "https://shop.example/p", "bang", "session", "https://shop.example/none.png");
        assertThumb(APP, toWeChat());
    }

    /** The WebView's renderer, which gives the view its frame; Robolectric has none. */
    @Implements(WebView.class)
    public static class Renderer extends ShadowWebView {
        @ForType(View.class)
        interface Frame {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(Frame.class, realView).setFrame(left, top, right, bottom);
        }
    }

    @Test
    @Config(shadows = Renderer.class)
    public void imageShareFromUrlAndScreenshot() throws Exception {
        bridge.wxShareImageMessage("https://shop.example/img.png", "session", "url");
        Bundle request = toWeChat();
        assertNotNull(request.getByteArray("_wximageobject_imageData"));
        assertThumb(SERVED, request);
        bridge.wxShareImageMessage("", "timeline", "cutImage");
        assertEquals(1, toWeChat().getInt("_wxapi_sendmessagetowx_req_scene"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("window.history.back()", js(activity));
    }

    @Test
    public void miniProgramWithLogoOrDownloadedThumb() throws Exception {
        bridge.wxShareMiniProgram("T", "D", "https://shop.example/m", "1", "gh_1", "/pages/a");
        Bundle request = toWeChat();
        assertEquals("gh_1", request.getString("_wxminiprogram_username"));
        assertEquals("/pages/a", request.getString("_wxminiprogram_path"));
        assertEquals(1, request.getInt("_wxminiprogram_type"));
        assertEquals(0, request.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertThumb(LOGO, request);
        bridge.wxShareMiniProgram("T", "D", "https://shop.example/m", "0", "gh_1", "/pages/a", "https://shop.example/img.png");
        assertThumb(SERVED, toWeChat());
    }

    @Test
    public void payAndLoginRequests() throws Exception {
        bridge.wxPayRmb("partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "sig");
        Bundle pay = toWeChat();
        assertEquals(WXEntryActivity.WX_APP_ID, pay.getString("_wxapi_payreq_appid"));
        assertEquals("partner", pay.getString("_wxapi_payreq_partnerid"));
        assertEquals("prepay", pay.getString("_wxapi_payreq_prepayid"));
        assertEquals("Sign=WXPay", pay.getString("_wxapi_payreq_packagevalue"));
        assertEquals("nonce", pay.getString("_wxapi_payreq_noncestr"));
        assertEquals("1700000000", pay.getString("_wxapi_payreq_timestamp"));
        assertEquals("sig", pay.getString("_wxapi_payreq_sign"));
        bridge.wxSendAuth();
        assertEquals("snsapi_userinfo", toWeChat().getString("_wxapi_sendauth_req_scope"));
    }

    @Test
    public void repliesReachThePage() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        app().lastShareTarget = "mini_program";
        entry.onResp(share);
        assertEquals("ZJJH.wxOnShareSuccess(2)", js(activity));
        app().lastShareTarget = "timeline";
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(share);
        assertEquals("ZJJH.wxOnShareSuccess(1,0)", js(activity));
        PayResp pay = new PayResp();
        entry.onResp(pay);
        assertEquals("ZJJH.wxOnPayRmbSuccess(1)", js(activity));
        pay.errCode = BaseResp.ErrCode.ERR_COMM;
        entry.onResp(pay);
        assertEquals("ZJJH.wxOnPayRmbSuccess(0)", js(activity));
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "c0de";
        entry.onResp(login);
        assertEquals("ZJJH.wxSendAuth('c0de')", js(activity));
        login.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(login);
        assertEquals("ZJJH.wxSendAuth()", js(activity));
    }

    @Test
    public void withoutWeChat() {
        shadowOf(app().getPackageManager()).deletePackage("com.tencent.mm");
        bridge.wxSendAuth();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast());
        assertEquals("ZJJH.hideLoading()", js(activity));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
