/*
 * Makes empty files for photos to be written into.
 */
package com.bravivel.mall.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ImageUtil {

    /**
     * 在公共图片目录下新建一个名称唯一的空 .jpg 文件，无法创建时返回 null
     */
    public static File createImageFile() {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            // If the directory cannot be made, createTempFile throws and the method returns null.
            storageDir.mkdirs();
            return File.createTempFile("JPEG_", ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
