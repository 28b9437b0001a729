/*
 * Scans a code from a photo: it reserves an empty image file, asks a camera app to write the
 * full-size picture there, then decodes that file with ZXing and passes the text to the main
 * activity's setQueryString. A failed file creation or a cancelled capture just finishes the
 * activity; a photo with no readable code shows a toast first.
 */
package com.bravivel.mall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bravivel.mall.util.ImageUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

/**
 * 扫描二维码：用相机应用拍照，识别照片中的二维码后交给页面
 */
public class MipcaActivityCapture extends Activity {
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoFile = ImageUtil.createImageFile();
        // Without a target file the camera has nowhere to write, so the activity closes at once
        // with no result.
        if (photoFile == null) {
            finish();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera saves the full image to the file, which is why the result
        // intent's data is never read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String text = decode(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
            if (text != null) {
                ((JHApplication) getApplication()).mainActivity.setQueryString(text);
            } else {
                Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }

    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 4000×3000 photo needs 12,000,000 ints, about 48 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
