/*
 * Checks two flows started from the page bridge. One is a new page in a toolbar activity with a
 * colour and three flags. The other is the QR scan: the capture activity asks the camera app for a
 * photo written to an output file, then decodes that file. MediaProvider is registered under the
 * media authority for the scan test so that calls to that authority get an answer. scan plays the
 * camera: it writes the given bitmap to the requested path and returns RESULT_OK.
 */
package com.bravivel.mall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.bravivel.mall.newpage.NewPageToolbarActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A new page under a toolbar, and the QR code scan through the camera app. */
public class NewPageQrTest extends AppTest {

    @Test
    public void newPageWithItsLooksAndBadColour() {
        MainActivity activity = launch();
        // A valid hex colour with all three flags at 1 gives a coloured, visible toolbar with a
        // close item.
        bridge(activity).onNewPage("https://shop.example/new", "#ff0000", 1, 1, 1);
        NewPageToolbarActivity page = Robolectric.buildActivity(NewPageToolbarActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://shop.example/new", shadowOf(web).getLastLoadedUrl());
        // The new page's WebView exposes the same bridge type under the name JHJSB.
        assertTrue(shadowOf(web).getJavascriptInterface("JHJSB") instanceof JsBridge);
        // The toolbar title follows the title that the page's WebChromeClient receives.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "New");
        assertEquals("New", toolbar.getTitle());
        assertEquals(Color.RED, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals("关闭", toolbar.getMenu().getItem(0).getTitle());
        // Running the first menu item, titled 关闭, finishes the page.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        assertTrue(page.isFinishing());

        // The colour "red?" does not parse, so no background is set, and with the flags at 0 the
        // toolbar is GONE.
        bridge(activity).onNewPage("https://shop.example/new", "red?", 0, 0, 0);
        toolbar = Robolectric.buildActivity(NewPageToolbarActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(R.id.toolbar);
        assertNull(toolbar.getBackground());
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    /** The device's media provider, which the system asks to file a camera's file: output. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Every method name gets the same answer: a Bundle whose EXTRA_STREAM is a file URI built
         * from the path argument.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * The data operations return null or 0; only onCreate returning true and call matter to
         * the tests.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Scans: the camera app returns a photo of the given picture. */
    static MipcaActivityCapture scan(MainActivity activity, Bitmap photo) throws Exception {
        // The bridge starts the capture activity, which starts the camera for a result with an
        // EXTRA_OUTPUT URI. The test writes a PNG at that path and returns an empty result intent,
        // so the capture activity has to read the photo from its own output file.
        bridge(activity).QrCode();
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(output.getPath()));
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        return capture;
    }

    @Test
    public void qrCodeReachesThePageAndPhotoWithoutCodeToasts() throws Exception {
        // Granting the permissions up front lets the scan start without a request dialog.
        shadowOf(app()).grantPermissions(PictureTest.PERMISSIONS);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MainActivity activity = launch();
        // Encodes the 8-character text into a 200×200 module grid and copies it pixel by pixel,
        // black for set modules and white otherwise.
        BitMatrix matrix = new QRCodeWriter().encode("goods=42", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        // After decoding, the capture activity finishes and passes the text to the page as a
        // message with a trailing 1.
        assertTrue(scan(activity, code).isFinishing());
        assertEquals("ZJJH.onMessage(\"goods=42\",1)", js(activity));

        // An all-white photo holds no code: the activity still finishes and shows the "not
        // recognised" toast.
        code.eraseColor(Color.WHITE);
        assertTrue(scan(activity, code).isFinishing());
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
    }
}
