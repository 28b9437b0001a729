/*
 * Saves a web image to the gallery. The constructor starts a thread that downloads the image,
 * writes it as a JPEG to a new public pictures file and asks the media scanner to index it. It
 * then posts a toast with the outcome to the main thread.
 */
package com.bravivel.mall.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 下载网络图片并保存到相册，结果在主线程提示
 */
public class DownImageUtil {

    public DownImageUtil(final Context context, final String url) {
        new Thread() {
            @Override
            public void run() {
                // Stays false on any exception, so a failed download, file creation or write all
                // end in the failure toast.
                boolean saved = false;
                try {
                    Bitmap bitmap = Util.getImage(url);
                    File file = ImageUtil.createImageFile();
                    FileOutputStream out = new FileOutputStream(file);
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    // 通知相册
                    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String text = saved ? "图片已保存到相册" : "图片保存失败";
                // Toasts need the main looper, so the text is posted there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }
}
