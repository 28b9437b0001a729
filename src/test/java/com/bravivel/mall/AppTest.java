/*
 * Base for Robolectric tests. A static block starts a loopback HTTP server once per JVM and
 * redirects every https URL to an address stored in a system property named after its host. Tests
 * register bodies by path with serve, and each test starts with none and with no recorded
 * requests. App code does network work on its own threads and posts back to the main looper, so
 * helpers idle that looper and poll until a condition holds.
 */
package com.bravivel.mall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.net.*;
import java.util.List;
import java.util.Map;
import java.util.concurrent.*;

/** Shared setup: a local server that the app's https://shop.example URLs are routed to. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Keyed by path alone, so the query string does not change which body is served.
     */
    static final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /**
     * Whole URIs with queries, in arrival order; thread-safe because the server thread writes
     * while tests read.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();

    static {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests.add(exchange.getRequestURI().toString());
                byte[] body = served.get(exchange.getRequestURI().getPath());
                // Length -1 means no body, so unknown paths get an empty 404, which HttpProxy
                // turns into an IOException.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            // The property is named after the host, so the handler below finds its target with
            // u.getHost().
            System.setProperty("shop.example", "http://127.0.0.1:" + server.getAddress().getPort());
            // Returning null for other protocols keeps their default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws java.io.IOException {
                    return new URL(System.getProperty(u.getHost()) + u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // one factory a JVM: it reads the server's address from the property
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void clearServer() {
        served.clear();
        requests.clear();
    }

    static void serve(String path, String body) {
        served.put(path, body.getBytes());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds with 10 ms sleeps, so about five seconds pass before the final check
        // fails.
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    static MainActivity launch() {
        // setup runs create, start and resume, so the WebView and the bridge exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static JHApplication app() {
        return (JHApplication) RuntimeEnvironment.getApplication();
    }

    static ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.xwalkview));
    }

    static JsBridge bridge(MainActivity activity) {
        return (JsBridge) web(activity).getJavascriptInterface("JHJSB");
    }

    /** The last script the page ran, once the main thread has run what was posted. */
    static String js(MainActivity activity) {
        idle();
        return web(activity).getLastEvaluatedJavascript();
    }
}
