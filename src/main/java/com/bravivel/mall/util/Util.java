/*
 * Static helpers for status-bar styling and system bar sizes, for turning a gallery or camera
 * result into a Uri or a base64 JPEG, for downloading and compressing bitmaps, and for checking
 * the top activity. The four-argument onActivityResult prefixes the camera path with file: and
 * uses the three-argument form to pick the Uri. It then decodes the image and re-encodes it.
 */
package com.bravivel.mall.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import yd.util.net.security.Base64;

public class Util {

    /**
     * Android 6.0 以上设置状态栏图标为深色（true）或浅色（false）
     */
    public static void setDarkStatusIcon(boolean dark, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // LIGHT_STATUS_BAR is what darkens the icons, so dark sets it and light clears it; all
            // other flags are kept.
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * @return 状态栏与导航栏的高度（像素）
     */
    public static int[] getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        return new int[]{getSystemDimen(res, "status_bar_height"), getSystemDimen(res, "navigation_bar_height")};
    }

    private static int getSystemDimen(Resources res, String name) {
        // Looks up the platform's own dimension by name; with no such resource the height is
        // reported as 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * 相册选取或拍照的结果：选取的图片 Uri，否则拍照文件的 Uri（cameraPath 为 "file:…"），取消时为 null
     */
    public static Uri onActivityResult(int resultCode, Intent data, String cameraPath) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        // A gallery pick returns its Uri in data; a camera capture into a prepared file usually
        // does not, so the file path is used instead.
        if (data != null && data.getData() != null) {
            return data.getData();
        }
        return cameraPath == null ? null : Uri.parse(cameraPath);
    }

    /**
     * 相册选取或拍照的图片，转为不换行的 base64 JPEG；取消或无法读取时为 null
     */
    public static String onActivityResult(int resultCode, Intent data, String cameraPath, Context context) {
        // A null cameraPath becomes "file:null", which cannot be opened, so that case also ends in
        // null below.
        Uri uri = onActivityResult(resultCode, data, "file:" + cameraPath);
        if (uri == null) {
            return null;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // The image is decoded and re-compressed, so the text encodes a new JPEG, not the
            // original file's bytes.
            return Base64.encode(bmpToByteArray(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 图片压缩为 JPEG 字节（用作微信缩略图时须小于 64KB）
     */
    public static byte[] bmpToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * 下载网络图片，无法获取时抛出异常
     */
    public static Bitmap getImage(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        // decodeStream gives null for data that is not an image, such as an HTML error page; this
        // turns that into an IOException.
        if (bitmap == null) {
            throw new IOException("not an image: " + url);
        }
        return bitmap;
    }

    public static long getBitmapsize(Bitmap bitmap) {
        // Bytes held in memory, not the file size; for example, 1000×1000 ARGB_8888 is 4,000,000.
        return bitmap.getByteCount();
    }

    /**
     * 应用的任务栈顶是否为该 Activity
     */
    public static boolean isForeground(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return !tasks.isEmpty() && className.equals(tasks.get(0).topActivity.getClassName());
    }
}
