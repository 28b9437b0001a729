/*
 * Bridges script running in a WebView to native Android features: each @JavascriptInterface method
 * can be called from page script and returns a value, starts an activity or posts a Message to the
 * shared Handler. Calls that post a message carry only a numeric code in `what`, sometimes with a
 * payload in `obj`. The host that owns the Handler decides what each code means. Share, payment
 * and WeChat sign-in calls are passed to WXEntryActivity as Intent extras. Alipay calls run on
 * fresh threads and report their result maps back through the same Handler. Several methods cast
 * the stored Context to Activity, so the bridge must be built with an Activity.
 */
package com.bravivel.mall;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.bravivel.mall.newpage.NewPageToolbarActivity;
import com.bravivel.mall.util.DownImageUtil;
import com.bravivel.mall.util.Util;
import com.bravivel.mall.wxapi.WXEntryActivity;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.RequestCallback;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;

import java.util.Arrays;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class JsBridge{
    /**
     * Used to start activities, read system services and package info, and as the Activity that
     * permission requests, the status-bar query and the Alipay tasks are cast to.
     */
    private final Context context;
    /**
     * Receives the numeric message codes posted below; bridge methods are called off the UI
     * thread, so posting here lets the owner handle each code on the Handler's own thread.
     */
    private final Handler handler;
    private final WebView webView;


    public JsBridge(Context context, Handler handler, WebView webView) {
        this.handler = handler;
        this.context = context;
        this.webView = webView;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void goAppSet(){
        //打开应用程序详情设置页
        Intent intent=new Intent();
        // NEW_TASK lets startActivity succeed even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two branches cover every SDK level: GINGERBREAD and newer open the app-details
        // settings screen through a "package:" URI, while FROYO and older address the legacy
        // settings class directly and pass the package name as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO){
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings","com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onLoadOver() {
        // Posts code 1001 with no payload, so the page can signal the handler's owner that loading
        // has finished.
        Message message = new Message();
        message.what = 1001;
        handler.sendMessage(message);
    }

    @SuppressWarnings("unused")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @JavascriptInterface
    public String systemInfo() {
        // Util.getStatusBarHeight returns an array, so script receives its bracketed text form,
        // such as "[a, b]", rather than a number; the cast requires an Activity context.
        return Arrays.toString(Util.getStatusBarHeight((Activity) context));
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void initApp(){
        // Code 5 with no payload.
        Message message = new Message();
        message.what = 5;
        handler.sendMessage(message);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void toast(String s){
        // Runs on the bridge thread; the text is shown as given, so an empty string shows an empty
        // toast.
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void QrCode() {
        // All three permissions must be granted before the scanner opens; if any is missing the
        // scanner is not started in this call.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(context, perms)) {
            Intent openCameraIntent = new Intent();
            // CLEAR_TOP reuses an existing capture screen in the task instead of stacking a second
            // one.
            openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openCameraIntent.setClass(context, MipcaActivityCapture.class);
            try {
                context.startActivity(openCameraIntent);
            }catch (Exception ex){
                // A failure to start the scanner is only logged, so the page gets no signal that
                // nothing opened.
                ex.printStackTrace();
            }
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions((Activity) context, "需要获取您的相册、照相使用权限选取图片", 1, perms);
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void saveImage(String url){
        // Constructing DownImageUtil is the whole call; the instance is not kept, so any download
        // work happens inside that class.
        new DownImageUtil(context, url);
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void clearHistory(){
        Message message = new Message();
        // Code 30001 with no payload.
        message.what = 30001;
        handler.sendMessage(message);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onKeFu(String userId, String rightAvatar, String sourceUrl, String sourceTitle, String custom, String data){
        // The avatar option is updated only for a non-empty value; null or "" keeps the current
        // customer-service options.
        if(rightAvatar != null && !"".equals(rightAvatar)){
            YSFOptions options = new YSFOptions();
            UICustomization uiCustomization = new UICustomization();
            uiCustomization.rightAvatar = rightAvatar;
            options.uiCustomization = uiCustomization;
            Unicorn.updateOptions(options);
        }
        // With a user id, the user is registered first and the service screen opens from the
        // callback; without one it opens at once as an anonymous session.
        if(userId != null && !"".equals(userId)){
            YSFUserInfo userInfo = new YSFUserInfo();
            userInfo.userId = userId;
            if(data != null && !"".equals(data)){
                // Extra user data is attached only when non-empty, so "" and null both leave the
                // field unset.
                userInfo.data = data;
            }
            Unicorn.setUserInfo(userInfo, new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    // The screen opens whether or not setting the user info succeeded, so a failed
                    // login still reaches customer service.
                    ConsultSource source = new ConsultSource(sourceUrl, sourceTitle, custom);
                    Unicorn.openServiceActivity(context, "共享通", source);
                }

                @Override
                public void onFailed(int code) {
                    ConsultSource source = new ConsultSource(sourceUrl, sourceTitle, custom);
                    Unicorn.openServiceActivity(context, "共享通", source);
                }

                @Override
                public void onException(Throwable exception) {
                    // Routes exceptions through onFailed with code 0, so all three outcomes end in
                    // opening the service screen.
                    onFailed(0);
                }
            });
        }else{
            ConsultSource source = new ConsultSource(sourceUrl, sourceTitle, custom);
            Unicorn.openServiceActivity(context, "共享通", source);
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onKeFulogout(){
        // Ends the customer-service user session started through onKeFu.
        Unicorn.logout();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onLogin(String logintag){
        Message message = new Message();
        message.what = 3;
        // Code 3 carries the login tag string unchanged in obj.
        message.obj = logintag;
        handler.sendMessage(message);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setGoBackStatus(int obj){
        Message message = new Message();
        message.what = 40001;
        // The int is boxed to an Integer in obj; the handler's owner decides what each value
        // means.
        message.obj = obj;
        handler.sendMessage(message);
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void outApp(){
        Message message = new Message();
        // Code 20001 with no payload.
        message.what = 20001;
        handler.sendMessage(message);
    }


    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onNewPage(String url, String bg, int bg_color, int right_item, int is_show_title){
        Intent intent = new Intent();
        // Extras are not all named after the parameters: bg goes under BG_COLOR as a string,
        // bg_color under TITLE_COLOR as an int, and is_show_title under IS_NAV.
        intent.putExtra("URL", url);
        intent.putExtra("BG_COLOR", bg);
        intent.putExtra("TITLE_COLOR", bg_color);
        intent.putExtra("RIGHT_ITEM", right_item);
        intent.putExtra("IS_NAV", is_show_title);
        intent.setClass(context, NewPageToolbarActivity.class);
        context.startActivity(intent);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onClosePage(){
        // 模拟按下返回键
        new Thread(){
            @Override
            public void run() {
                try{
                    Instrumentation inst= new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                }
                catch(Exception e){
                    // Injection failures are only logged, so the page gets no result either way.
                    Log.e("Exception when onBack", e.toString());
                }
            }
        }.start();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openFileChooserImpl(){
        Message message = new Message();
        // Code 4 with no payload; the handler's owner is expected to open the file chooser.
        message.what = 4;
        handler.sendMessage(message);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String verification(){
        PackageManager manager;
        PackageInfo info;
        String versionName;
        try {
            manager = context.getPackageManager();
            // Flags 0 asks for basic package info, enough to read versionName.
            info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            // Any lookup failure falls back to "1.0.0", so script always receives a non-null
            // version string.
            versionName = "1.0.0";
            e.printStackTrace();
        }

        return versionName;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void wxShareImageMessage(String imageurl, String target, String type){
        Intent intent = new Intent();
        // key_type tells WXEntryActivity which kind of request the other extras describe; here the
        // image URL, target and type travel as strings.
        intent.putExtra("key_type", "image");
        intent.putExtra("key_image_target", target);
        intent.putExtra("key_image_url", imageurl);
        intent.putExtra("key_image_type", type);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void wxShareMessage(String title, String desc, String url, String type, String target){
        // Same as the overload with an image URL, but without that extra.
        Intent intent = new Intent();
        intent.putExtra("key_type", "web_page");
        intent.putExtra("key_webpage_title", title);
        intent.putExtra("key_webpage_desc", desc);
        intent.putExtra("key_webpage_url", url);
        intent.putExtra("key_webpage_mode", type);
        intent.putExtra("key_webpage_target", target);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void wxShareMessage(String title, String desc, String url, String type, String target, String imageurl){
        Intent intent = new Intent();
        intent.putExtra("key_type", "web_page");
        intent.putExtra("key_webpage_title", title);
        intent.putExtra("key_webpage_desc", desc);
        intent.putExtra("key_webpage_url", url);
        intent.putExtra("key_webpage_mode", type);
        intent.putExtra("key_webpage_target", target);
        // The only difference from the five-argument overload is this image URL extra.
        intent.putExtra("key_webpage_imageurl", imageurl);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void wxShareMiniProgram(String title, String desc, String imageurl, String username, String appid, String linkurl, String linktype){
        Intent intent = new Intent();
        // Tagged mini_program; the seven arguments are stored as string extras under the
        // key_miniprogram_ keys and one key_webpage_ key, in the order written below.
        intent.putExtra("key_type", "mini_program");
        intent.putExtra("key_miniprogram_title", title);
        intent.putExtra("key_miniprogram_desc", desc);
        intent.putExtra("key_miniprogram_url", imageurl);
        intent.putExtra("key_miniprogram_type", username);
        intent.putExtra("key_miniprogram_name", appid);
        intent.putExtra("key_miniprogram_path", linkurl);
        intent.putExtra("key_webpage_imageurl", linktype);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void wxShareMiniProgram(String title, String desc, String imageurl, String username, String appid, String linkurl){
        // The six-argument form sends the same extras except the key_webpage_imageurl one.
        Intent intent = new Intent();
        intent.putExtra("key_type", "mini_program");
        intent.putExtra("key_miniprogram_title", title);
        intent.putExtra("key_miniprogram_desc", desc);
        intent.putExtra("key_miniprogram_url", imageurl);
        intent.putExtra("key_miniprogram_type", username);
        intent.putExtra("key_miniprogram_name", appid);
        intent.putExtra("key_miniprogram_path", linkurl);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void wxPayRmb(String appid, String partnerid, String prepayid, String packagevalue, String noncestr, String timestamp){
        Intent intent = new Intent();
        // The six payment values are passed as string extras under key_payrmb_ keys, in the order
        // written below.
        intent.putExtra("key_type", "pay_rmb");
        intent.putExtra("key_payrmb_partnerid", appid);
        intent.putExtra("key_payrmb_prepayid", partnerid);
        intent.putExtra("key_payrmb_packagevalue", prepayid);
        intent.putExtra("key_payrmb_noncestr", packagevalue);
        intent.putExtra("key_payrmb_timestamp", noncestr);
        intent.putExtra("key_payrmb_sign", timestamp);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void wxSendAuth(){
        Intent intent = new Intent();
        // Only the request type is sent; the sign-in result is handled inside WXEntryActivity.
        intent.putExtra("key_type", "sendAuth");
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void alipayPay(String orderInfo){
        // payV2 is synchronous and waits for the user to finish in the Alipay flow, so it runs on
        // a new thread instead of the bridge thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                Map<String, String> result = alipay.payV2(orderInfo,true);

                Message msg = new Message();
                msg.what = 10001;
                // Code 10001 carries the Alipay result map as returned; parsing it is left to the
                // handler's owner.
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void alipayAuth(String authInfo){
        // Same pattern as alipayPay: authV2 waits for the user, so it runs on its own thread.
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask((Activity) context);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);

                Message msg = new Message();
                msg.what = 10002;
                // Code 10002 carries the authorization result map.
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean checkNetwork() {
        boolean netStatus = false;
        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        // Returns true only for an available Wi-Fi connection. For example, active mobile data
        // gives false, and no active network (info null) also gives false.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            netStatus = info.isAvailable();
        }
        return netStatus;
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onCleanCache(){
        Message message = new Message();
        message.what = 50001;
        handler.sendMessage(message);
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void copyText(String[] text){
        if(text != null) {
            ClipboardManager myClipboard;
            myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            try {
                // Clearing first is best effort; any failure is ignored so the copy still goes on.
                myClipboard.setPrimaryClip(ClipData.newPlainText(null, null));
            } catch (Exception ignored) {

            }
            // The first string becomes the clip's first item only if it is non-null and non-empty;
            // otherwise the cleared clip from above is kept.
            if(text[0] != null && !text[0].equals("")){
                ClipData clip = ClipData.newPlainText("Label", text[0]);
                myClipboard.setPrimaryClip(clip);
            }
            // The current clip is read back and each remaining string is appended as a further
            // item. For example, ["a","b","c"] yields one clip with items a, b and c. An empty
            // array fails on text[0] before anything is copied.
            ClipData clip = myClipboard.getPrimaryClip();
            for (int i = 1; i < text.length; i++) {
                ClipData.Item iclip = new ClipData.Item(text[i]);
                clip.addItem(iclip);
            }
            // The extended clip must be set again, because adding items to the copy returned by
            // getPrimaryClip does not change the clipboard.
            myClipboard.setPrimaryClip(clip);
        }
    }

}
