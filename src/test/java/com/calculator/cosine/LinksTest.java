/*
 * Tests the link fetching that IndexActivity does on start against a local HTTP server: a first
 * connected start stores up to three titles and package links, which the support dialog then
 * offers, and stored links are fetched again only once last_launch is more than thirty days old. A
 * failed fetch leaves what is stored, and HttpFormClient.postForm is checked directly for its form
 * encoding and its null result on a non-OK reply.
 */
package com.calculator.cosine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import links.LinksServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The links server stand-in listens where the JVM's HTTP proxy setting points (see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest
{
    /**
     * Started before each test and stopped after it; one test stops it early so that the fetch
     * fails.
     */
    private HttpServer server;

    @Before
    public void startLinksServer() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The http.proxyPort system property must be set, since Integer.getInteger gives null
        // without it and the unboxing to int throws.
        server = LinksServer.start(Integer.getInteger("http.proxyPort"));
    }

    @After
    public void stopLinksServer() {
        server.stop(0);
    }

    private IndexActivity start() {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // idle() runs only the main-thread work due now; the fetch itself already ran
        // synchronously inside setup().
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores a recognisable title with a last_launch age milliseconds ago; if title1 still reads
     * "Old" after a start, no fetch replaced it.
     */
    private void storeOldTitle(long age) {
        prefs().edit().putString("title1", "Old").putLong("last_launch", System.currentTimeMillis() - age).apply();
    }

    @Test
    public void firstConnectedStartFetchesTheLinksThatTheSupportDialogOffers() {
        IndexActivity activity = start();
        assertEquals("Sine calculator", prefs().getString("title1", null));
        assertEquals("com.calculator.sine", prefs().getString("link1", null));
        assertEquals("Tangent calculator", prefs().getString("title2", null));
        // The third link is the percentage package because the server skips the asking app's own
        // package, shifting the later entries up a slot.
        assertEquals("com.calculator.percentage", prefs().getString("link3", null));
        activity.onBackPressed();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Percentage calculator", ((TextView) dialog.findViewById(R.id.trad3)).getText().toString());
    }

    @Test
    public void storedLinksAreFetchedAgainOnlyAfterThirtyDays() {
        // Thirty days and 23 hours is under the refetch threshold, so "Old" stays; 31 days and one
        // hour is over it, so the fetched title replaces it.
        storeOldTitle(TimeUnit.DAYS.toMillis(30) + TimeUnit.HOURS.toMillis(23));
        start();
        assertEquals("Old", prefs().getString("title1", null));
        storeOldTitle(TimeUnit.DAYS.toMillis(31) + TimeUnit.HOURS.toMillis(1));
        start();
        assertEquals("Sine calculator", prefs().getString("title1", null));
    }

    @Test
    public void failedFetchKeepsTheStoredLinks() {
        // Stopping the server first makes the forty-day-old links due for a fetch that then fails.
        server.stop(0);
        storeOldTitle(TimeUnit.DAYS.toMillis(40));
        start();
        assertEquals("Old", prefs().getString("title1", null));
    }

    @Test
    public void postFormSendsAFormAndGivesTheWholeBodyOfAnOkReply() throws Exception {
        // A one-element array lets the handler lambda hand the request body back to the test.
        final String[] body = new String[1];
        // Port 0 lets the system pick a free port, read back below from the server address.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            body[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        echo.start();
        String url = "http://127.0.0.1:" + echo.getAddress().getPort();
        try {
            JSONObject form = new JSONObject().put("package", "a b&c=d").put("lang", "fr_FR");
            // The reply's lines are joined without their line breaks: "first line\nsecond line\n"
            // becomes "first linesecond line".
            assertEquals("first linesecond line", HttpFormClient.postForm(url + "/ok", form));
            // Form encoding example: the space becomes "+", "&" becomes "%26" and "=" becomes
            // "%3D", with pairs joined by "&".
            assertEquals("package=a+b%26c%3Dd&lang=fr_FR", body[0]);
            // The 404 reply gives null even though a body was sent.
            assertNull(HttpFormClient.postForm(url + "/missing", form));
        } finally {
            echo.stop(0);
        }
    }
}
