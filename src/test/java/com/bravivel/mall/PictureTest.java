/*
 * Checks how images get into and out of the page. The WebView file input and the bridge's pick
 * both open a chooser for a result, with request codes 1 and 4, and MainActivity.onActivityResult
 * routes each result to its caller. saveImage downloads a served image into the public Pictures
 * directory. Without granted permissions, the bridge's pick stops at the permission request.
 */
package com.bravivel.mall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;

/** The page's file input, the bridge's image pick, saving an image, and the permissions they need. */
public class PictureTest extends AppTest {
    /**
     * Order matters: the denial test compares this array, element by element, with the permissions
     * the activity requested.
     */
    static final String[] PERMISSIONS = {"android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Keeps only the top four bits of each colour channel, so a lossy re-encode still passes; for
     * example 0xfe0203 & 0xf0f0f0 gives 0xf00000. Alpha is masked away.
     */
    static void assertRed(Bitmap bitmap) {
        assertEquals(0xf00000, bitmap.getPixel(20, 20) & 0xf0f0f0);
    }

    /**
     * Takes the next activity started for a result, checks its request code and that it is a
     * chooser, and returns the chooser intent.
     */
    static Intent chooser(MainActivity activity, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        return started.intent;
    }

    @Test
    public void fileInputPickReachesThePageAndCancelGivesNull() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        MainActivity activity = launch();
        Uri[][] picked = new Uri[1][];
        // The callback stores whatever array it gets in picked[0], so the later null proves that
        // the cancel was delivered.
        web(activity).getWebChromeClient().onShowFileChooser(null, value -> picked[0] = value, null);
        // The camera capture intent is offered as an extra initial choice beside the gallery pick.
        Intent[] camera = (Intent[]) chooser(activity, 1).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera[0].getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(uri));
        assertArrayEquals(new Uri[]{uri}, picked[0]);

        web(activity).getWebChromeClient().onShowFileChooser(null, value -> picked[0] = value, null);
        chooser(activity, 1);
        // A cancelled result with no data hands null to the page callback in place of the earlier
        // array.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }

    @Test
    public void bridgePickReachesThePageAsBase64() throws Exception {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        MainActivity activity = launch();
        bridge(activity).openFileChooserImpl();
        // The pick reaches the chooser only after the posted work has run on the main looper.
        idle();
        chooser(activity, 4);
        File file = File.createTempFile("pick", ".png");
        new FileOutputStream(file).write(png(Color.RED));
        activity.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        String script = js(activity);
        String prefix = "ZJJH.renderImageSuccess('data:image/jpg;base64,";
        assertTrue(script.startsWith(prefix));
        // Drops the prefix and the trailing "')" (two characters) before decoding; the colour
        // check tolerates the JPEG re-encoding.
        byte[] jpeg = Base64.decode(script.substring(prefix.length(), script.length() - 2), Base64.DEFAULT);
        assertRed(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    @Test
    public void saveImageLandsInTheGallery() throws Exception {
        // The download is served from the test's path map, so the saved image has to be the red
        // PNG.
        served.put("/img.png", png(Color.RED));
        MainActivity activity = launch();
        bridge(activity).saveImage("https://shop.example/img.png");
        awaitToast("图片已保存到相册");
        // The saved file is the one reported to the media scanner, and it must lie under the
        // public Pictures directory.
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(saved.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
        assertRed(BitmapFactory.decodeFile(saved));
    }

    @Test
    public void deniedPermissionShowsToastAndNoChooser() {
        MainActivity activity = launch();
        // No permissions were granted, so the bridge asks for all three before any chooser.
        bridge(activity).openFileChooserImpl();
        idle();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请同意相关权限，否则功能无法使用", ShadowToast.getTextOfLatestToast());
        // The only activity started is the permission request itself; the following null shows
        // that no chooser came after the denial.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
