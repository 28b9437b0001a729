/*
 * Checks the launch path: MainActivity fetches the version JSON, saves it, clears the WebView
 * cache when the code differs from the stored one, and loads the release or debug URL. launchWith
 * serves a version body, launches, and waits until a URL has loaded.
 */
package com.bravivel.mall;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start and its version check. */
public class StartTest extends AppTest {

    /** The README's start: launches MainActivity as the launcher does and prints what it shows. */
    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        assertNotNull(bridge(activity));
        // With nothing served the launch may end in a load or in an error toast, so the test waits
        // for either one.
        await(() -> web(activity).getLastLoadedUrl() != null || ShadowToast.getLatestToast() != null);
        String shows = web(activity).getLastLoadedUrl() != null ? web(activity).getLastLoadedUrl() : ShadowToast.getTextOfLatestToast();
        System.out.println("MainActivity shows: " + shows);
        assertEquals("版本校验出错，请检查您的网络！", shows); // no version is served here
    }

    /**
     * Waits for the first load, so a caller's assertions see the state after the version check.
     */
    static MainActivity launchWith(String version) throws Exception {
        serve("/mall_v2/data/v2data.json", version);
        MainActivity activity = launch();
        await(() -> web(activity).getLastLoadedUrl() != null);
        return activity;
    }

    @Test
    public void firstLaunchClearsCacheSavesVersionAndLoadsUrl() throws Exception {
        // An unknown field such as "extra" is ignored, and with no stored version the cache is
        // cleared and code 3 is saved.
        MainActivity activity = launchWith("{\"code\":3,\"url\":\"https://shop.example/index\",\"extra\":1}");
        assertEquals("https://shop.example/index", web(activity).getLastLoadedUrl());
        assertTrue(web(activity).wasClearCacheCalled());
        assertEquals(3, app().loadVersion().code);
    }

    @Test
    public void debugLoadsDebugUrl() throws Exception {
        // With "debug" true, url_debug is loaded in place of url.
        MainActivity activity = launchWith("{\"code\":3,\"debug\":true,\"url\":\"https://shop.example/index\",\"url_debug\":\"https://shop.example/debug\"}");
        assertEquals("https://shop.example/debug", web(activity).getLastLoadedUrl());
    }

    @Test
    public void storedCodeDecidesCacheClear() throws Exception {
        // Stored 3 against served 4 clears the cache and stores 4; a second launch with 4 against
        // 4 leaves the cache alone.
        Version stored = new Version();
        stored.code = 3;
        app().saveVersion(stored);
        String version = "{\"code\":4,\"url\":\"https://shop.example/index\"}";
        assertTrue(web(launchWith(version)).wasClearCacheCalled());
        assertEquals(4, app().loadVersion().code);
        assertFalse(web(launchWith(version)).wasClearCacheCalled());
    }
}
