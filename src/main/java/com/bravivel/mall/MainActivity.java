/*
 * Hosts the mall web page in a WebView and connects it to native features. onCreate sets up the
 * WebView and its script bridge, then starts a background version check whose result arrives
 * through MainHandler in onRequestVersion, which picks the URL to load. The bridge is given that
 * same handler, so its numbered requests (page loaded, payment results, image picking, back-key
 * control) are carried out here. Text from a launch link or push alert waits in queryString until
 * the page reports it has loaded, and answers go back to the page as script run through the
 * application object.
 */
package com.bravivel.mall;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bravivel.mall.util.ImageUtil;
import com.bravivel.mall.util.NetUtil;
import com.bravivel.mall.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

import yd.util.net.http.HttpProxy;
import yd.util.net.json.JsonParser;

public class MainActivity extends AppCompatActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    protected final String TAG = this.getClass().getName() ;
    private WebView xwalkview;
    private RelativeLayout maskview ;
    private HttpProxy proxy ;
    private Handler handler ;
    /**
     * Set by openFileChooserCallBack and answered and cleared in onActivityResult under request
     * code 1; non-null means a page file input is still waiting.
     */
    public ValueCallback<Uri> mUploadMessage ;
    private String mCameraPhotoPath; 
    private String mCameraPhotoFilePath;
    //权限相关
    private static final int REQUEST_PERMISSION = 0x00;
    /**
     * All three must be granted before openFileChooserImpl opens the chooser.
     */
    private String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
     * press always show it.
     */
    private long lastBackTime = 0 ;
    /**
     * Text for the page from a launch link, push alert or actApp; opJSBPage sends it without
     * clearing it, so every later opJSBPage call sends it again.
     */
    public String queryString = null ;
    private PostClientId postClientId ;
    private JsBridge jsb ;
    private JHApplication application ;
    /**
     * Stays -1 until onCreate records this task, which actApp then brings to the front.
     */
    public int taskId = -1;
    /**
     * Set when the offline page is opened and reset when onNetChange reloads; with isLoadOver it
     * decides what onNetChange does once the network returns.
     */
    private Boolean isShowNetWork = false ;
    private Boolean isLoadOver = false;
    /**
     * When false, the back key is still consumed while there is history, but the page is not told.
     */
    private Boolean isGoBack = true ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        proxy = new HttpProxy();
        // Created before initWebview because the script bridge built there is given this handler.
        handler = new MainHandler(this);
        Intent intent = getIntent();
        taskId = this.getTaskId();
        postClientId = new PostClientId(this);
        // Must be set before initWebview, which writes to the application object.
        application = (JHApplication) getApplication();
        maskview = (RelativeLayout) findViewById(R.id.maskview) ;
        xwalkview = (WebView) findViewById(R.id.xwalkview) ;
        initWebview();//初始化webview
        setDarkStatusIcon() ;
        // Runs off the main thread; no page URL is loaded until its result comes back as handler
        // message 1.
        doRequestVersion() ;//进行版本校验
        Uri data = intent.getData();
        if (data != null) {
            // The encoded query is encoded once more so it reaches the page as one value, for
            // example a=1&b=2 becomes a%3D1%26b%3D2.
            queryString = Uri.encode(data.getEncodedQuery());
        } else if(intent.getStringExtra("cn.jpush.android.ALERT") != null){
            queryString = intent.getStringExtra("cn.jpush.android.ALERT");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//判断版本，如果版本低于19则提示用户
            showNoticeDialog() ;
        }
    }

    private void initWebview(){
        application.mainActivity = this ;
        xwalkview.getSettings().setDefaultTextEncodingName("utf-8");
        
        xwalkview.getSettings().setJavaScriptEnabled(true);
        xwalkview.setBackgroundColor(Color.argb(0, 0, 0, 0));// 设置背景颜色 透明
        xwalkview.getSettings().setDatabaseEnabled(true);
        xwalkview.getSettings().setLoadWithOverviewMode(true);
        xwalkview.getSettings().setAppCacheEnabled(true);
        xwalkview.getSettings().setDomStorageEnabled(true);
        
        // 设置数据库缓存路径
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            xwalkview.getSettings().setDatabasePath("/data/data/" + xwalkview.getContext().getPackageName() + "/databases/");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        xwalkview.setWebChromeClient(new MyWebChromeClient(this));
        xwalkview.setWebViewClient(new MyWebViewClient(this));

        // Page script reaches the bridge under the name JHJSB; the bridge holds handler, whose
        // message codes MainHandler dispatches back to this activity.
        xwalkview.addJavascriptInterface(new JsBridge(this, handler ,xwalkview), "JHJSB");

        application.xwalkview = xwalkview ;
        UpdateManager mUpdateManager = new UpdateManager(this, application);// 初始化软件检测升级的类
        mUpdateManager.postServerVersion(); // 检测软件更新
    }
    private void setDarkStatusIcon(){
        Util.setDarkStatusIcon(true,this);
    }

    //用户授权的回调
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(this, "请同意相关权限，否则功能无法使用", Toast.LENGTH_SHORT).show();
    }

    private void getPermission() {

    }

    private void requestPermission(){
        ActivityCompat.requestPermissions(this,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_PHONE_STATE"}, REQUEST_PERMISSION);
    }
    //回调事件,回调事件代码,这是h5上传图片返回的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 1 answers a page file input: the callback gets the picked or captured Uri and is
        // cleared so it is answered once. Code 4 comes from handler message 4: the image arrives
        // as base64 and is rendered by page script as a JPEG data URI, with nothing sent when it
        // is null. A code 1 result with no waiting callback goes to super.
        if (requestCode == 1 && null != mUploadMessage) {
            // 接收拍照、相册返回图片并转换成Uri格式传入。
            mUploadMessage.onReceiveValue(Util.onActivityResult(resultCode, intent, mCameraPhotoPath));
            mUploadMessage = null;
        }else if(requestCode == 4){
            String imgBase64 = Util.onActivityResult(resultCode,intent,mCameraPhotoFilePath,this) ;
            if(imgBase64 != null){
                application.runJavascript("ZJJH.renderImageSuccess('data:image/jpg;base64,"+imgBase64+"')");
            }
        }else{
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    public void showNoticeDialog() {
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 内容
        builder.setMessage("您的安卓版本过低会导致APP页面加载不足");
        // 标题
        builder.setTitle("提示");
        // 确定
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // 显示对话框
        builder.show();
    }
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With page history the page navigates back via script; the key is consumed either way, so
        // when isGoBack is false back does nothing.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && xwalkview.canGoBack()) {
            if(isGoBack){
                application.runJavascript("HHR.rootScope.viewBack()");
            }
            return true ;
        } else if(keyCode == KeyEvent.KEYCODE_BACK){
            // Exit needs two presses within 2000 ms: a press at t=10000 after lastBackTime 0 shows
            // the hint and records 10000; a press at 11500 finishes the activity and then falls
            // through to super.
            long now = System.currentTimeMillis();
            if (now - lastBackTime > 2000) {
                lastBackTime = now;
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                this.finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setClientId(String clientid){
        postClientId.setClientId(clientid);
    }

    public void setLoginStatus(String loginStatus){
        postClientId.setLoginStatus(true,loginStatus,this);
    }

    public void outApp(){
        this.finish();
    }
    public void clearHistory(){
        xwalkview.clearHistory();
    }
    
    public void setGoBackStatus(int status){
       // Only 1 enables page back navigation; any other value disables it.
       this.isGoBack = status == 1?true:false ;
    }

    public void onInitApp(){
        application.init() ;
    }

    public void onCleanCache(){
        xwalkview.clearCache(true);
    }

    /**
     * 图片上传图片
     * @param uploadMsg
     * @param acceptType
     */
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg,String acceptType) {
        // Request code 1 routes the chooser result back to this stored callback.
        mUploadMessage = uploadMsg;
        openFileChooserImpl(1);
    }

    void openFileChooserImpl(int result) {
        if (EasyPermissions.hasPermissions(this, permissions)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // On a device with a camera the capture intent is aimed at a new image file; if that
            // file cannot be created the camera option is dropped.
            if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {

                // Create the File where the photo should go
                File photoFile = ImageUtil.createImageFile();
                if (photoFile != null) {
                    // The same file is kept in two forms: a "file:" URI string for request code 1
                    // and a plain path for request code 4.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    mCameraPhotoFilePath = photoFile.getAbsolutePath() ;
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

                }else{
                    takePictureIntent = null;
                }

            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            ArrayList<Intent> intentArray = new ArrayList<Intent>();
            if (takePictureIntent != null) {
                intentArray.add(takePictureIntent);
            }

            Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "请选择");
            // The gallery picker is the main choice and the camera an extra entry; the caller's
            // request code is passed through so onActivityResult knows which receiver gets the
            // image.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray.toArray(new Intent[0]));
            startActivityForResult(chooserIntent, result);
        } else {
            // Without every permission it only asks for them and opens no chooser.
            EasyPermissions.requestPermissions(this, "需要获取您的相册、照相使用权限选取图片", 1, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions turn the system result into onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    /**
     * 外用intent
     * @param info
     */
    public void setQueryString(String info){
        // Replaces the pending text and sends it to the page at once.
        queryString = info ;
        opJSBPage() ;
    }
    public void actApp(String queryInfo){
        String title = xwalkview.getTitle() ;
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        // A recorded task is brought to the front and gets the text directly; otherwise a new
        // MainActivity is started with the text as the push alert extra, which its onCreate reads
        // into queryString.
        if(taskId > -1){
            activityManager.moveTaskToFront(taskId, 0);
            this.setQueryString(queryInfo);
        }else{
            // 再次启动此Activity。
            Intent chainIntent = new Intent(this, MainActivity.class);
            chainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chainIntent.putExtra("cn.jpush.android.ALERT",queryInfo);
            this.startActivities(new Intent[]{chainIntent});
        }

    }
    public void opJSBPage(){
        try {
            
            if(queryString != null){
                // The text goes through toJsString so it lands as one string argument; the second
                // argument is always 1.
                application.runJavascript("ZJJH.onMessage("+toJsString(queryString)+",1)") ;
            }
        } catch (Exception  e) {
            e.printStackTrace();

        }
    }

    private static String toJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\'' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    //动态加载网址js至web请求上
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void loadJs(){
        // Stays empty if the asset cannot be read, and is then still passed to the page.
        String js = "" ;
        try {
            InputStream is = this.getResources().getAssets().open("js/area.js");
            byte bytes[] = new byte[1024];
            ByteArrayOutputStream bArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                // read returns -1 at end of stream, so any non-positive count ends the loop.
                int offset = is.read(bytes);
                if (offset <= 0)
                    break;
                bArrayOutputStream.write(bytes, 0, offset);

            }
            js = bArrayOutputStream.toString() ;
            is.close();
            bArrayOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // evaluateJavascript exists from API 19, hence the TargetApi mark; its return value is
        // only logged.
        xwalkview.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.i(TAG, "onReceiveValue: " + value);
            }
        });

    }
    
    
    /**
     * 版本校验代码
     */
    private void doRequestVersion() {
        Log.i(TAG, "doRequestVersion(...)") ;
        // Runs on a new thread since Android forbids network calls on the main thread. Any failure
        // leaves version null and message 1 is still sent, so onRequestVersion shows the network
        // error toast.
        new Thread() {
            @Override
            public void run() {
                String msg ;
                Version version = null;
                try {
                    msg = proxy.requestString("https://shop.example/mall_v2/data/v2data.json");
                    Log.i(TAG, "doRequestVersion(..):return->"+msg) ;
                    version = JsonParser.jsonToPojo(msg, Version.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message message = new Message();
                message.what = 1;
                message.obj = version;
                handler.sendMessage(message);
            }
        }.start();
    }

    public void onRequestVersion(Version version){
        Log.i(TAG, "onRequestVersion(...)") ;
        if (version != null ) {
            Version dbversion = application.loadVersion() ;
            // Cache is cleared and the new version stored when none is stored, the server sets
            // clear, or its code is higher: stored 5 with server 6 clears; stored 5 with server 5
            // and clear false keeps the cache. The URL then comes from the server version either
            // way.
            if (dbversion == null || version.clear || dbversion.code < version.code) {
                xwalkview.clearCache(true);
                //入库
                application.saveVersion(version);
            }
            if(version.debug){
                xwalkview.loadUrl(version.url_debug);
            } else {
                xwalkview.loadUrl(version.url);
            }

        } else {
            Toast.makeText(MainActivity.this, "版本校验出错，请检查您的网络！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 页面渲染完毕之后的调用
     */
    public void onJSBLoadOver(){
        // The asset script is injected, pending text is sent, the cover view is hidden, and
        // isLoadOver is set so onNetChange later only closes the offline page.
        this.loadJs();
        this.opJSBPage();
        this.maskview.setVisibility(View.GONE);
        this.isLoadOver = true ;
    }
    /**
     * 支付宝授权返回
     * @param result
     */
    public void onJSBAlipayAuthOver(Map<String, String> result){

        // Status "9000" shows success and passes 1 with the result text to the page; any other
        // status passes 0 and picks a toast by status; a parse failure shows a toast and tells the
        // page nothing.
        if(result == null){
            Toast.makeText(MainActivity.this, "授权同步响应结果为null", Toast.LENGTH_SHORT).show();
        }else {
            PayResult payResult = null;
            try {
                payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus() ;
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    application.runJavascript("ZJJH.aliOnPayAuthSuccess(1,'"+payResult.getResult() +"')");
                } else {
                    application.runJavascript("ZJJH.aliOnPayAuthSuccess(0)");
                    if (TextUtils.equals(resultStatus, "4000")) {
                        Toast.makeText(MainActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(MainActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        Toast.makeText(MainActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(MainActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "支付同步响应结果解析异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 支付宝支付返回
     * @param result
     */
    public void onJSBAlipayOver(Map<String, String> result){

        if(result == null){
            Toast.makeText(MainActivity.this, "支付同步响应结果为null", Toast.LENGTH_SHORT).show();
        }else {
            PayResult payResult = null;
            try {
                payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus() ;
                // Status "9000" passes 1 to the page and any other status passes 0, with "8000"
                // getting its own pending toast; a parse failure tells the page nothing.
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    //调用jsb对象数据重刷方法
                    application.runJavascript("ZJJH.aliOnPayRmbSuccess(1)");
                } else {
                    //调用jsb对象数据重刷方法
                    application.runJavascript("ZJJH.aliOnPayRmbSuccess(0)");
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(MainActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "支付同步响应结果解析异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 检测到网络变化后延迟两秒，若网络无法连接则跳转至掉线页面
     */
    public void onNetChange(){
        // After 2000 ms the state is checked once. Offline: mark isShowNetWork and open
        // NetWorkActivity unless it is already in front. Online with the page loaded, or with no
        // offline page shown: close the offline page if in front. Online while the page never
        // loaded after going offline: reset the flag and rerun the version check.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int netstatus = NetUtil.getNetworkState(MainActivity.this) ;
                if(netstatus == 0 ){//无法连接，跳转至掉线页面
                    isShowNetWork = true ; //是否显示此页面
                    Boolean isRoot = Util.isForeground(MainActivity.this, "com.bravivel.mall.NetWorkActivity") ;
                    if(!isRoot){
                        Intent intent = new Intent() ;
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(MainActivity.this,NetWorkActivity.class);
                        startActivity(intent);//同时返回键跳转至首页并关闭所有除首页以上的页面
                    }
                }else if(isLoadOver || !isShowNetWork){
                    //若重登成功则向前走一步
                    Boolean isRoot = Util.isForeground(MainActivity.this, "com.bravivel.mall.NetWorkActivity") ;
                    if(isRoot){
                        NetWorkActivity netWorkActivity = NetWorkActivity.instance ;
                        netWorkActivity.finish();
                    }
                }else{//无法访问首页的状态
                    isShowNetWork = false ;
                    doRequestVersion() ;//进行版本校验
                }

            }
        },2000);

    }
 
}
