package com.bravivel.mall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Shared setup: a local server that the app's https://shop.example URLs are routed to. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final Map<String, byte[]> served = new ConcurrentHashMap<>();
    protected static final List<String> requests = new CopyOnWriteArrayList<>();
    protected static String local;

    static {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests.add(exchange.getRequestURI().toString());
                byte[] body = served.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            local = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("shop.example", local);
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

    protected static void serve(String path, String body) {
        served.put(path, body.getBytes());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    protected static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static JHApplication app() {
        return (JHApplication) RuntimeEnvironment.getApplication();
    }

    protected static ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.xwalkview));
    }

    protected static JsBridge bridge(MainActivity activity) {
        return (JsBridge) web(activity).getJavascriptInterface("JHJSB");
    }

    /** The last script the page ran, once the main thread has run what was posted. */
    protected static String js(MainActivity activity) {
        idle();
        return web(activity).getLastEvaluatedJavascript();
    }
}
