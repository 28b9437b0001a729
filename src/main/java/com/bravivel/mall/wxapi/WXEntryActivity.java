/*
 * Bridges the app's web page to the WeChat open SDK. onCreate reads a type extra from the
 * launching intent and sends one request: a web page or mini-program share, an image share, a
 * payment or a login. Shares that carry an image URL first download the thumbnail on a worker
 * thread into the static send_bmp, then resume on the main thread through mHandler. The share
 * target is kept in the application's lastShareTarget so that onResp, reached through
 * handleIntent, can report the outcome to the page by running JavaScript before it clears the
 * target and finishes the activity.
 */
package com.bravivel.mall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.bravivel.mall.JHApplication;
import com.bravivel.mall.R;
import com.bravivel.mall.util.Util;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.FutureTask;

import yd.util.db.KeyGen;

/**
 * Each public KEY_ constant names an intent extra that the launching code sets, and KEY_TYPE picks
 * the branch taken in onCreate.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String KEY_TYPE = "key_type";

    public static final String KEY_WEBPAGE_DESC = "key_webpage_desc";
    public static final String KEY_WEBPAGE_TITLE = "key_webpage_title";
    public static final String KEY_WEBPAGE_URL = "key_webpage_url";
    public static final String KEY_WEBPAGE_MODE = "key_webpage_mode";
    public static final String KEY_WEBPAGE_TARGET = "key_webpage_target";
    public static final String KEY_WEBPAGE_IMAGEURL = "key_webpage_imageurl";

    public static final String KEY_MINIPROGRAM_TITLE="key_miniprogram_title";
    public static final String KEY_MINIPROGRAM_DESC="key_miniprogram_desc";
    public static final String KEY_MINIPROGRAM_URL="key_miniprogram_url";
    public static final String KEY_MINIPROGRAM_TYPE="key_miniprogram_type";
    public static final String KEY_MINIPROGRAM_NAME="key_miniprogram_name";
    public static final String KEY_MINIPROGRAM_PATH="key_miniprogram_path";

    public static final String KEY_PAYRMB_PARTNERID = "key_payrmb_partnerid";
    public static final String KEY_PAYRMB_PREPAYID = "key_payrmb_prepayid";
    public static final String KEY_PAYRMB_PACKAGEVALUE = "key_payrmb_packagevalue";
    public static final String KEY_PAYRMB_NONCESTR = "key_payrmb_noncestr";
    public static final String KEY_PAYRMB_TIMESTAMP = "key_payrmb_timestamp";
    public static final String KEY_PAYRMB_SIGN = "key_payrmb_sign";

    public static final String KEY_IMAGE_TARGET = "key_image_target";
    public static final String KEY_IMAGE_URL = "key_image_url";
    public static final String KEY_IMAGE_TYPE = "key_image_type";

    /**
     * Edge in pixels of the square thumbnail built by sendImage; both sides are forced to 150, so
     * a 1080x1920 image becomes 150x150 and its aspect ratio is not kept.
     */
    private static final int THUMB_SIZE = 150;
    private IWXAPI wxapi;
    private JHApplication application;

    /**
     * Downloaded thumbnail handed from getBmp's worker thread to mHandler; because it is static,
     * every instance shares it, and each getBmp call replaces it.
     */
    private static Bitmap send_bmp = null;
    /**
     * Message what codes for mHandler: getBmp posts 1 for a web page share and 2 for a
     * mini-program share.
     */
    private static final int send_web_page_bmp = 1;
    private static final int send_mini_program_bmp = 2;
    /**
     * Runs sendImage off the main thread, because it may open a network connection, which Android
     * does not allow on the main thread.
     */
    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            // 在这里进行 http request.网络请求相关操作
            sendImage();

        }
    };
    /**
     * This handler is created while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main Looper and handleMessage runs there. Both cases pass
     * isNQ false, so the downloaded send_bmp becomes the thumbnail.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case send_mini_program_bmp: {
                    String MpTitle = getIntent().getStringExtra(KEY_MINIPROGRAM_TITLE);
                    String MpDesc = getIntent().getStringExtra(KEY_MINIPROGRAM_DESC);
                    String MpUrl=getIntent().getStringExtra(KEY_MINIPROGRAM_URL);
                    String MpType = getIntent().getStringExtra(KEY_MINIPROGRAM_TYPE);
                    String MpUserName = getIntent().getStringExtra(KEY_MINIPROGRAM_NAME);
                    String MpPath = getIntent().getStringExtra(KEY_MINIPROGRAM_PATH);
                    sendMiniProgram(MpUrl, MpType, MpUserName, MpPath, MpTitle, MpDesc,false);
                    break;
                }
                case send_web_page_bmp: {
                    String webpageTitle = getIntent().getStringExtra(KEY_WEBPAGE_TITLE);
                    String webpageDesc = getIntent().getStringExtra(KEY_WEBPAGE_DESC);
                    String webpageUrl = getIntent().getStringExtra(KEY_WEBPAGE_URL);
                    String webpageMode = getIntent().getStringExtra(KEY_WEBPAGE_MODE);
                    String webpageTarget = getIntent().getStringExtra(KEY_WEBPAGE_TARGET);
                    sendWebPage(webpageTitle, webpageDesc, webpageUrl, webpageMode, webpageTarget,false);
                    break;
                }
            }
        }
    };


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (JHApplication) getApplication();
        wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        wxapi.registerApp(WX_APP_ID);
        // handleIntent runs before the type dispatch so that an intent carrying an SDK response
        // reaches onResp; an intent whose type matches no branch below sends nothing here.
        wxapi.handleIntent(getIntent(), this);
        // Without the client installed, the page's loading indicator is hidden and nothing is
        // sent.
        if (!wxapi.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
            application.runJavascript("ZJJH.hideLoading()");
            this.finish();
        } else {
            String type = getIntent().getStringExtra(KEY_TYPE);
            if ("web_page".equals(type)) {
                // With no image URL, the share goes out at once with a bundled icon (isNQ true).
                // Otherwise getBmp downloads the thumbnail and mHandler sends it later, so the
                // activity stays open until then.
                if(getIntent().getStringExtra(KEY_WEBPAGE_IMAGEURL) ==null){
                    String webpageTitle = getIntent().getStringExtra(KEY_WEBPAGE_TITLE);
                    String webpageDesc = getIntent().getStringExtra(KEY_WEBPAGE_DESC);
                    String webpageUrl = getIntent().getStringExtra(KEY_WEBPAGE_URL);
                    String webpageMode = getIntent().getStringExtra(KEY_WEBPAGE_MODE);
                    String webpageTarget = getIntent().getStringExtra(KEY_WEBPAGE_TARGET);
                    sendWebPage(webpageTitle, webpageDesc, webpageUrl, webpageMode, webpageTarget,true);
                }else {
                    getBmp();
                }

            } else if ("pay_rmb".equals(type)) {
                String partnerid = getIntent().getStringExtra(KEY_PAYRMB_PARTNERID);
                String prepayid = getIntent().getStringExtra(KEY_PAYRMB_PREPAYID);
                String packagevalue = getIntent().getStringExtra(KEY_PAYRMB_PACKAGEVALUE);
                String noncestr = getIntent().getStringExtra(KEY_PAYRMB_NONCESTR);
                String timestamp = getIntent().getStringExtra(KEY_PAYRMB_TIMESTAMP);
                String sign = getIntent().getStringExtra(KEY_PAYRMB_SIGN);
                payRmb(partnerid, prepayid, packagevalue, noncestr, timestamp, sign);
            } else if ("image".equals(type)) {
                // Recorded before the worker starts so onResp can map the target; sendImage writes
                // the same value again after sending.
                application.lastShareTarget = getIntent().getStringExtra(
                        KEY_IMAGE_TARGET);
                String imageType=getIntent().getStringExtra(
                        KEY_IMAGE_TYPE);
                // The worker reads the intent and sends the image while this method goes on to
                // finish the activity.
                new Thread(networkTask).start();
                // For screenshots, sendImageBackspace navigates the page back 2.5 seconds later.
                if(imageType.equals("cutImage")){
                    sendImageBackspace();
                }

                this.finish();
            } else if ("sendAuth".equals(type)) {
                sendAuth();
            }else if ("mini_program".equals(type)){
                // Same split as web_page; mini-programs also read their image URL from the
                // KEY_WEBPAGE_IMAGEURL extra.
                if(getIntent().getStringExtra(KEY_WEBPAGE_IMAGEURL) ==null){

                    String MpTitle = getIntent().getStringExtra(KEY_MINIPROGRAM_TITLE);
                    String MpDesc = getIntent().getStringExtra(KEY_MINIPROGRAM_DESC);
                    String MpUrl=getIntent().getStringExtra(KEY_MINIPROGRAM_URL);
                    String MpType = getIntent().getStringExtra(KEY_MINIPROGRAM_TYPE);
                    String MpUserName = getIntent().getStringExtra(KEY_MINIPROGRAM_NAME);
                    String MpPath = getIntent().getStringExtra(KEY_MINIPROGRAM_PATH);
                    sendMiniProgram(MpUrl, MpType, MpUserName, MpPath, MpTitle, MpDesc,true);
                }else {
                    getBmp();
                }

            }

        }
    }

    /**
     * Builds the image either from a screenshot of the web view (type cutImage) or by downloading
     * KEY_IMAGE_URL, then sends it with a scaled thumbnail to the scene named by KEY_IMAGE_TARGET.
     * It runs on the networkTask worker, so every user message goes through toast. Any exception
     * not caught inside ends in the outer catch, which only prints it.
     */
    public void sendImage() {
        try {
            String webpageTarget = getIntent().getStringExtra(KEY_IMAGE_TARGET);
            String imageUrl = getIntent().getStringExtra(KEY_IMAGE_URL);
            Bitmap bmp = null;
            if(getIntent().getStringExtra(KEY_IMAGE_TYPE).equals("cutImage")){
               bmp=takeScreenShot();
            }else {
                try {
                    URL url = new URL(imageUrl);
                    URLConnection conn = url.openConnection();
                    // With a read timeout of 5000 ms, a stalled read raises
                    // SocketTimeoutException, an IOException, which takes the network-error path
                    // and returns without sending.
                    conn.setReadTimeout(5000);
                    InputStream inputStream = conn.getInputStream();
                    bmp = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (IOException e) {
                    toast("网络好像出现问题了...");
                    return;
                }
            }
            // decodeStream returns null for data it cannot decode, which leads to the error toast
            // below.
            if (bmp != null) {
                WXImageObject imgObj = new WXImageObject(bmp);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                // 设置缩略图
                Bitmap thumb = null;
                imgObj.imageData.toString();
                try {
                    // The original is recycled only after the scaled copy exists. If scaling or
                    // conversion throws, the toast shows the message and the request is still sent
                    // without thumbData.
                    thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                    bmp.recycle();
                    msg.thumbData = Util.bmpToByteArray(thumb);
                } catch (Exception e) {
                    toast(e.getMessage());

                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Each request gets a fresh transaction id.
                req.transaction = KeyGen.genUUID32();

                req.message = msg;
                // 发送到会话或朋友圈
                if ("session".equals(webpageTarget)) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else if ("timeline".equals(webpageTarget)) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }

                wxapi.sendReq(req);

                toast("进入微信...");

                this.application.lastShareTarget = webpageTarget;
            } else {
                toast("分享类容错误...");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * sendImage runs on a worker thread, which has no Looper, so its toasts show on the main
     * thread.
     */
    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WXEntryActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Posts to a Handler created on the calling main thread, so the JavaScript runs there 2500 ms
     * later, after this activity has already finished.
     */
    public void  sendImageBackspace(){
        try{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    application.runJavascript("window.history.back()");
                }
            }, 2500);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With isNQ true the bundled app logo is the thumbnail; with isNQ false, send_bmp from getBmp
     * is used. The message always goes to a chat session, and lastShareTarget becomes
     * mini_program, which onResp reports as target 2.
     */
    public void sendMiniProgram(String url,String mpType,String mpUserName,String mpPath, String title, String desc,Boolean isNQ){

        WXMiniProgramObject miniProgramObj=new WXMiniProgramObject();
        miniProgramObj.webpageUrl=url;// 兼容低版本的网页链接
        int miniProgramType;
        // Maps the type string: "0" gives release, "1" gives test, and anything else, such as "2",
        // gives preview.
        if(mpType.equals("0")){
            miniProgramType=WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        }else if (mpType.equals("1")){
            miniProgramType=WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
        }else{
            miniProgramType=WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
        }
        miniProgramObj.miniprogramType=miniProgramType;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName= mpUserName;     // 小程序原始id
        miniProgramObj.path=mpPath;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = desc;               // 小程序消息desc

        Bitmap thumb=send_bmp;
        if(isNQ){
            // 用 APP Logo 当缩略图
              thumb= BitmapFactory.decodeResource(getResources(),
                    R.drawable.app_logo);
        }


        msg.setThumbImage(thumb);//缩略
        // With isNQ false this recycles the shared send_bmp; every image share reloads it through
        // getBmp before use.
        thumb.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = KeyGen.genUUID32();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        wxapi.sendReq(req);
        this.application.lastShareTarget = "mini_program";
        this.finish();
    }



    /**
     * Callers pass the KEY_WEBPAGE_MODE extra as icon and KEY_WEBPAGE_TARGET as kind. With isNQ
     * true, icon picks a bundled thumbnail (bang, app, friend or child, else the app logo); with
     * isNQ false, send_bmp is used. kind selects the session or timeline scene and is stored in
     * lastShareTarget for onResp.
     */
    public void sendWebPage(String title, String description, String url,
                            String icon, String kind, Boolean isNQ) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap bmp=send_bmp;
        if(isNQ){
            if ("bang".equals(icon)) {
                bmp = BitmapFactory.decodeResource(getResources(),
                        R.drawable.share_icon_bang);
            } else if ("app".equals(icon)) {
                bmp = BitmapFactory.decodeResource(getResources(),
                        R.drawable.share_icon_app);
            } else if ("friend".equals(icon)) {
                bmp = BitmapFactory.decodeResource(getResources(),
                        R.drawable.share_icon_friend);
            } else if ("child".equals(icon)) {
                bmp = BitmapFactory.decodeResource(getResources(),
                        R.drawable.share_icon_child);
            } else {
                bmp = BitmapFactory.decodeResource(getResources(),
                        R.drawable.app_logo);
            }
        }

        msg.setThumbImage(bmp);
        bmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = KeyGen.genUUID32();
        req.message = msg;
        if ("session".equals(kind)) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if ("timeline".equals(kind)) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        wxapi.sendReq(req);
        // Both callers run on the main thread, so Toast is called directly here, unlike in
        // sendImage.
        Toast.makeText(this, "进入微信分享...", Toast.LENGTH_SHORT).show();

        this.application.lastShareTarget = kind;
        this.finish();
    }

    /**
     * Copies the payment fields from the extras into a PayReq, with appId fixed to WX_APP_ID; the
     * result comes back to onResp as COMMAND_PAY_BY_WX.
     */
    public void payRmb(String partnerid, String prepayid,
                       String packagevalue, String noncestr, String timestamp, String sign) {
        PayReq payReq = new PayReq();
        payReq.appId = WX_APP_ID;
        payReq.partnerId = partnerid;
        payReq.prepayId = prepayid;
        payReq.packageValue = packagevalue;
        payReq.nonceStr = noncestr;
        payReq.timeStamp = timestamp;
        payReq.sign = sign;
        wxapi.sendReq(payReq);
        this.finish();
    }

    /**
     * Requests the user-info scope; the returned login code arrives in onResp as a SendAuth.Resp.
     */
    public void sendAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxapi.sendReq(req);
        this.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including those in sendImage, getBmp and
        // mHandler, read the new intent.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    /**
     * Requests from the client are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * Renders the web view at its current size as ARGB_8888, which takes 4 bytes per pixel:
     * 1080x1920 gives 8,294,400 bytes. A view with zero width or height makes createBitmap throw.
     * sendImage calls it from a worker thread, so the view draws on the UI thread while this waits.
     */
    public Bitmap takeScreenShot() throws Exception {
        final View view=application.xwalkview;
        Bitmap bitmap =Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // A FutureTask built from a Runnable and a result returns that same bitmap from get() once
        // draw has run. get() rethrows any failure in draw wrapped in ExecutionException, which
        // reaches sendImage's outer catch.
        FutureTask<Bitmap> draw = new FutureTask<Bitmap>(new Runnable() {
            @Override
            public void run() {
                view.draw(canvas);
            }
        }, bitmap);
        runOnUiThread(draw);
        return  draw.get();
    }







    /**
     * Reports each SDK response to the page and finishes the activity. For shares, lastShareTarget
     * maps to 0 (session), 1 (timeline) or 2 (mini_program). Success calls wxOnShareSuccess with
     * just the target, and every other code appends 0, so a cancelled timeline share runs
     * ZJJH.wxOnShareSuccess(1,0).
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // 分享
        if (baseResp.getType() ==  ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {

            // The initial 1 is overwritten on each path that continues; an unknown or null target
            // returns early.
            int target = 1;
            if ("session".equals(this.application.lastShareTarget)) {
                target = 0;
            } else if ("timeline".equals(this.application.lastShareTarget)) {
                target = 1;
            }else if("mini_program".equals(this.application.lastShareTarget)) {
                target=2;
            } else {
                Toast.makeText(this, "不存在的分享", Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            }

            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL: {
                    Toast.makeText(this, "取消了分享", Toast.LENGTH_SHORT).show();
                    this.application.runJavascript("ZJJH.wxOnShareSuccess("+target+",0)");
                    break;
                }
                case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                    Toast.makeText(this, "无分享权限", Toast.LENGTH_SHORT).show();
                    this.application.runJavascript("ZJJH.wxOnShareSuccess("+target+",0)");
                    break;
                }
                case BaseResp.ErrCode.ERR_SENT_FAILED: {
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                    this.application.runJavascript("ZJJH.wxOnShareSuccess("+target+",0)");
                    break;
                }
                case BaseResp.ErrCode.ERR_OK: {
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                    this.application.runJavascript("ZJJH.wxOnShareSuccess("+target+")");
                    break;
                }
                default: {
                    Toast.makeText(this, "分享出错", Toast.LENGTH_SHORT).show();
                    this.application.runJavascript("ZJJH.wxOnShareSuccess("+target+",0)");
                    break;
                }

            }
            // Cleared so that a later share response with no new share set hits the unknown-target
            // branch.
            this.application.lastShareTarget = null;
            // 支付
        } else if (baseResp.getType() ==  ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Calls wxOnPayRmbSuccess(1) only on ERR_OK and passes 0 for every other code.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL: {
                    Toast.makeText(this, "取消了支付", Toast.LENGTH_SHORT).show();
                    this.application.runJavascript("ZJJH.wxOnPayRmbSuccess(0)");
                    break;
                }
                case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                    Toast.makeText(this, "无支付权限", Toast.LENGTH_SHORT).show();
                    this.application.runJavascript("ZJJH.wxOnPayRmbSuccess(0)");
                    break;
                }
                case BaseResp.ErrCode.ERR_COMM: {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                    this.application.runJavascript("ZJJH.wxOnPayRmbSuccess(0)");
                    break;
                }
                case BaseResp.ErrCode.ERR_OK: {
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    this.application.runJavascript("ZJJH.wxOnPayRmbSuccess(1)");
                    break;
                }
                default: {
                    Toast.makeText(this, "支付出错", Toast.LENGTH_SHORT).show();
                    this.application.runJavascript("ZJJH.wxOnPayRmbSuccess(0)");
                    break;
                }

            }
        } else if (baseResp.getType()== ConstantsAPI.COMMAND_SENDAUTH) {
            if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
                this.application.runJavascript("ZJJH.wxSendAuth()");
                Toast.makeText(this, "登陆失败", Toast.LENGTH_SHORT).show();
            } else {
                String code = ((SendAuth.Resp) baseResp).code;

                // The code is inserted between single quotes into the script; a failed login calls
                // wxSendAuth with no argument.
                this.application.runJavascript("ZJJH.wxSendAuth('" + code + "')");
            }
        }
        this.finish();
    }

    /**
     * Downloads the KEY_WEBPAGE_IMAGEURL image on a new thread into send_bmp. It falls back to the
     * bundled app share icon when the download fails or Util.getBitmapsize reports more than
     * 1014000. It then posts the what code matching KEY_TYPE to mHandler, so the share completes
     * on the main thread; a type other than web_page or mini_program posts nothing.
     */
    public void getBmp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so that a bitmap left from an earlier share is not reused when
                // this download fails.
                send_bmp = null;
                try {
                    send_bmp = Util.getImage(getIntent().getStringExtra(KEY_WEBPAGE_IMAGEURL));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (send_bmp == null || Util.getBitmapsize(send_bmp) > 1014000L) {
                    send_bmp = BitmapFactory.decodeResource(getResources(),
                            R.drawable.share_icon_app);
                }
                String type = getIntent().getStringExtra(KEY_TYPE);
                if(type.equals("web_page")){
                    mHandler.sendEmptyMessage(send_web_page_bmp);
                }else if(type.equals("mini_program")){
                    mHandler.sendEmptyMessage(send_mini_program_bmp);
                }


            }
        }).start();
    }



}
