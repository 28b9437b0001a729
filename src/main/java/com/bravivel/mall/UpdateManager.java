/*
 * Checks for a newer release. postServerVersion fetches the server's version JSON on a worker
 * thread and compares its code with the installed versionCode. If the server's is higher, it posts
 * to the main thread to show a dialog whose update button opens the version's url. Network, parse
 * and package-lookup failures are logged and the check ends silently. The context must be one that
 * can show a dialog.
 */
package com.bravivel.mall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import yd.util.net.http.HttpProxy;
import yd.util.net.json.JsonParser;

/**
 * 软件更新：服务器上的版本号高于已安装的版本时提示用户去下载
 */
public class UpdateManager {
    private final Context context;
    private final JHApplication application;

    public UpdateManager(Context context, JHApplication application) {
        this.context = context;
        this.application = application;
    }

    public void postServerVersion() {
        new Thread() {
            @Override
            public void run() {
                try {
                    final Version version = JsonParser.jsonToPojo(new HttpProxy().requestString(
                            "https://shop.example/mall_v2/data/android.json"), Version.class);
                    int versionCode = application.getPackageManager()
                            .getPackageInfo(application.getPackageName(), 0).versionCode;
                    // Example: server code 12 against installed 11 shows the dialog; 11 or lower
                    // shows nothing.
                    if (version.code > versionCode) {
                        // Dialogs must be built on the main thread, hence the post from the
                        // worker.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(version.url);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w("UpdateManager", "postServerVersion", e);
                }
            }
        }.start();
    }

    private void showUpdateDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("软件更新");
        builder.setMessage("发现新版本，是否更新？");
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_VIEW hands the download itself to a browser or store app.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        builder.setNegativeButton("以后再说", null);
        builder.show();
    }
}
