package com.bravivel.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start and its version check. */
public class StartTest extends AppTest {
    static final String VERSION = "/mall_v2/data/v2data.json";

    /** The README's start: launches MainActivity as the launcher does and prints what it shows. */
    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        assertNotNull(bridge(activity));
        await(() -> web(activity).getLastLoadedUrl() != null || ShadowToast.getLatestToast() != null);
        System.out.println("MainActivity shows: " + (web(activity).getLastLoadedUrl() != null
                ? web(activity).getLastLoadedUrl() : ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void firstLaunchClearsCacheSavesVersionAndLoadsUrl() throws Exception {
        serve(VERSION, "{\"code\":3,\"url\":\"https://shop.example/index\",\"url_debug\":\"https://shop.example/debug\",\"extra\":1}");
        MainActivity activity = launch();
        await(() -> web(activity).getLastLoadedUrl() != null);
        assertEquals("https://shop.example/index", web(activity).getLastLoadedUrl());
        assertTrue(web(activity).wasClearCacheCalled());
        assertEquals(3, ((JHApplication) activity.getApplication()).loadVersion().code);
    }

    @Test
    public void debugLoadsDebugUrl() throws Exception {
        serve(VERSION, "{\"code\":3,\"debug\":true,\"url\":\"https://shop.example/index\",\"url_debug\":\"https://shop.example/debug\"}");
        MainActivity activity = launch();
        await(() -> web(activity).getLastLoadedUrl() != null);
        assertEquals("https://shop.example/debug", web(activity).getLastLoadedUrl());
    }

    @Test
    public void storedCodeDecidesCacheClear() throws Exception {
        serve(VERSION, "{\"code\":4,\"url\":\"https://shop.example/index\"}");
        Version stored = new Version();
        stored.code = 3;
        JHApplication application = app();
        application.saveVersion(stored);
        MainActivity lower = launch();
        await(() -> web(lower).getLastLoadedUrl() != null);
        assertTrue(web(lower).wasClearCacheCalled());
        assertEquals(4, application.loadVersion().code);

        MainActivity equal = launch();
        await(() -> web(equal).getLastLoadedUrl() != null);
        assertFalse(web(equal).wasClearCacheCalled());
    }

    @Test
    public void unreachableServerShowsToast() throws Exception {
        MainActivity activity = launch();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("版本校验出错，请检查您的网络！", ShadowToast.getTextOfLatestToast());
    }
}
