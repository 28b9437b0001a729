package com.bravivel.mall.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * 下载网络图片并保存到相册，结果在主线程提示
 */
public class DownImageUtil {

    public DownImageUtil(final Context context, final String url) {
        new Thread() {
            @Override
            public void run() {
                String saved = null;
                try {
                    Bitmap bitmap = Util.getImage(url);
                    saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "image", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String text = saved != null ? "图片已保存到相册" : "图片保存失败";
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
