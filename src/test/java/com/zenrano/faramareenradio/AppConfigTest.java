/*
 * Tests how AppConfig stores a configuration. storePlist parses single-quoted JSON, writes
 * configuration.json, and downloads each listed image into the app's files; a fresh singleton
 * reloads both from disk. A local HTTP server serves one small PNG for every path and counts the
 * requests, which shows which images are fetched again. reset clears the static singleton by
 * reflection before each test.
 */
package com.zenrano.faramareenradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    /**
     * %1$s takes the server's base URL and %2$s the second image's name, so the same key k2 can
     * point to a renamed file. Only the first tab carries icon, type and couleur.
     */
    static final String CONFIGURATION = "{'idapplications':7,'onglets':[{'titre':'Actus','icon':'actus.png','type':'rss',"
            + "'couleur':'#FF0000','flux':[{'nom':'Direct'}]},{'titre':'Podcasts','flux':[{'nom':'Jazz'}]}],"
            + "'images':[{'nom':'logo','url':'%1$s/logo','key':'k1'},{'nom':'%2$s','url':'%1$s/%2$s','key':'k2'}]}";

    Context context = RuntimeEnvironment.getApplication();
    /**
     * The server increments this on every request it handles.
     */
    AtomicInteger requests = new AtomicInteger();
    HttpServer server;
    String url;

    // Robolectric keeps static fields between tests: each test starts with no singleton
    static void reset() throws Exception {
        // Sets the private static field config to null, so the next getInstance builds a new
        // instance from what is stored.
        Field config = AppConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
    }

    // Serves a small PNG, typed as Android would stream any type, and counts the requests
    static HttpServer serveImage(final AtomicInteger requests) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2×2 PNG is encoded once, and its bytes answer every request.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] data = png.toByteArray();
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, data.length);
                exchange.getResponseBody().write(data);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    @Before
    public void setUp() throws Exception {
        reset();
        server = serveImage(requests);
        // Base URL onto which the image paths in CONFIGURATION are appended.
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    List<String> files() {
        // Names of the files in the app's private storage, where the configuration and the images
        // are written.
        return Arrays.asList(context.fileList());
    }

    @Test
    public void storesReloadsAndUpdatesTheConfigurationAndItsImages() throws Exception {
        // Nothing is stored yet, so there is no configuration.
        assertNull(AppConfig.getInstance(context).properties);

        assertTrue(AppConfig.getInstance(context).storePlist(String.format(CONFIGURATION, url, "fond")));
        assertTrue(files().containsAll(Arrays.asList("configuration.json", "logo", "fond")));
        assertEquals(new HashSet<String>(Arrays.asList("logo", "fond")), AppConfig.getInstance(context).images.keySet());
        // One request for each of the two images.
        assertEquals(2, requests.get());

        // k2 changes its image: the old file goes, only the new one is downloaded
        assertTrue(AppConfig.getInstance(context).storePlist(String.format(CONFIGURATION, url, "fond2")));
        assertFalse(files().contains("fond"));
        assertTrue(files().contains("fond2"));
        assertEquals(3, requests.get());

        reset();
        AppConfig reloaded = AppConfig.getInstance(context);
        // The JSON number 7 is read back as a Double, 7.0.
        assertEquals(7.0, reloaded.properties.get("idapplications"));
        assertEquals(new HashSet<String>(Arrays.asList("logo", "fond2")), reloaded.images.keySet());
    }

    @Test
    public void refusesWhatIsNoConfigurationAndKeepsTheStoredOne() throws Exception {
        // A date is set under this key in "radiokingpreferences" to watch when storePlist clears
        // it.
        SharedPreferences preferences = context.getSharedPreferences("radiokingpreferences", Context.MODE_PRIVATE);
        preferences.edit().putString("date_derniere_maj_phone", "2026-12-01").commit();
        AppConfig config = AppConfig.getInstance(context);
        assertTrue(config.storePlist(String.format(CONFIGURATION, url, "fond")));

        // Text without idapplications, and then text with no tabs, is refused, and the date is
        // kept.
        assertFalse(config.storePlist("{'onglets':[{'titre':'Actus'}],'images':[]}"));
        assertFalse(config.storePlist("{'idapplications':7,'onglets':[],'images':[]}"));
        assertTrue(preferences.contains("date_derniere_maj_phone"));

        // Text that is not JSON is refused too, but this case removes the date. The stored
        // configuration survives, as the reload with two tabs shows.
        assertFalse(config.storePlist("pas une configuration"));
        assertFalse(preferences.contains("date_derniere_maj_phone"));
        reset();
        assertEquals(2, ((List) AppConfig.getInstance(context).properties.get("onglets")).size());
    }

    @Test
    public void firstOngletKeepsItsFieldsButFlux() {
        AppConfig config = AppConfig.getInstance(context);
        config.storePlist(String.format(CONFIGURATION, url, "fond"));

        // The first tab becomes a MenuItem with id 0. Its remaining keys, such as couleur, go into
        // configuration, but the flux list does not.
        MenuItem onglet = config.getFirstOnglet();
        assertEquals(0, onglet.id);
        assertEquals("Actus", onglet.titre);
        assertEquals("actus.png", onglet.icon);
        assertEquals("rss", onglet.type);
        assertEquals("#FF0000", onglet.configuration.get("couleur"));
        assertFalse(onglet.configuration.containsKey("flux"));
    }
}
