/*
 * Runs a local HTTP server that serves an HLS master playlist with one absolute and one relative
 * variant, a cut-off playlist, a partial reply claiming a total above 2 GB, a byte-range video and
 * 404 for anything else. The tests cast those URLs and read the link the app stores for the TV in
 * the xft preference. The server records each path's request headers and query, so tests can check
 * what the app or its proxy forwarded. The quality tests open the variant picker and check which
 * link a row leads to, while the proxy tests fetch through the app's local dlnaproxy endpoint and
 * check rewritten playlists, forwarded headers and relayed byte ranges.
 */
package de.zallarex.video.tv.cast.browser.lg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Looper;
import android.widget.ListAdapter;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.netstatus.AppStatus;

/** Quality choice of an HLS master playlist, and the local proxy that relays streams for the TV. */
public class QualityProxyTest extends AppTest {
    private HttpServer server;
    private String base;
    /**
     * Last request headers and query per path, where a later request to the same path replaces
     * them; concurrent maps because the server's handler thread writes while the test thread
     * reads.
     */
    private final Map<String, Headers> seen = new ConcurrentHashMap<>();
    private final Map<String, String> query = new ConcurrentHashMap<>();
    /**
     * 1000 bytes, each equal to its index modulo 256, so a relayed range can be compared byte for
     * byte.
     */
    private final byte[] media = new byte[1000];

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < media.length; i++) media[i] = (byte) i;
        // Port 0 lets the system choose a free port, which is then read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            seen.put(path, ex.getRequestHeaders());
            query.put(path, String.valueOf(ex.getRequestURI().getQuery()));
            byte[] out = new byte[0];
            int code = 200;
            String type = "application/vnd.apple.mpegurl";
            long length = -1;
            if (path.equals("/hls/master.m3u8")) {
                // The first variant's URI is absolute and the second is relative to the playlist,
                // so both forms are tested in the picker and in the proxy rewrite.
                out = ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720\n" + base + "/hls/high/index.m3u8\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nlow/index.m3u8\n").getBytes(StandardCharsets.UTF_8);
                length = out.length;
            } else if (path.equals("/hls/cut.m3u8")) {
                // Ends inside the tag, with no variant URI after it.
                out = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000".getBytes(StandardCharsets.UTF_8);
                length = out.length;
            } else if (path.equals("/hls/huge.m3u8")) {
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes 0-99/3000000000");
                length = 0; // chunked: no length, so the Content-Range total (above 2 GB) decides
            } else if (path.equals("/media.mp4")) {
                type = "video/mp4";
                // A missing Range header becomes the text null and is replaced by the full range
                // 0-999; for example bytes=100-199 gives from 100 and to 199, and the 100 bytes at
                // those offsets are sent.
                String[] range = String.valueOf(ex.getRequestHeaders().getFirst("Range")).replace("null", "bytes=0-999")
                        .replace("bytes=", "").split("-");
                int from = Integer.parseInt(range[0]), to = Integer.parseInt(range[1]);
                out = Arrays.copyOfRange(media, from, to + 1);
                code = 206;
                length = out.length;
                ex.getResponseHeaders().set("Accept-Ranges", "bytes");
                // The claimed total of 3000000000 is far above the 1000 bytes held, like the huge
                // playlist's.
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/3000000000");
            } else {
                // Unknown paths get 404 with an empty body.
                code = 404;
                type = "text/plain";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            // For HttpServer a length of -1 sends no body, 0 sends a chunked body of any length,
            // and a positive value sets Content-Length.
            ex.sendResponseHeaders(code, length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        // Both flags are static, so they are reset after each test to keep them from reaching the
        // next one.
        MainActivity.setCastAvailable(false);
        playServicesChecked(false, false);
    }

    /** Starts the app, premium bought through the store, with this machine as the phone's network and a TV that is listening. */
    private void startWithTv() throws Exception {
        start(null);
        purchased();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties lp = new LinkProperties();
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.1"), 8));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
        MainActivity.setCastAvailable(true);
    }

    /** Sets AppStatus's cached answer to "is Play Services there?", which decides the expert row. */
    private static void playServicesChecked(boolean checked, boolean available) throws Exception {
        java.lang.reflect.Field c = AppStatus.class.getDeclaredField("googlePlayChecked");
        java.lang.reflect.Field a = AppStatus.class.getDeclaredField("googlePlayAvailable");
        c.setAccessible(true);
        a.setAccessible(true);
        // The fields are static, hence the null target.
        c.setBoolean(null, checked);
        a.setBoolean(null, available);
    }

    /** Idles the main looper until a dialog shows, as a background callback posts it. */
    private AlertDialog nextDialog() throws Exception {
        // Up to 100 rounds of 50 ms, about 5 s; ProgressDialog extends AlertDialog, so it is
        // excluded to skip loading spinners.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /** Waits until the command the TV polls links to {@code expected}. */
    private void awaitLink(String expected) throws Exception {
        String link = null;
        for (int i = 0; i < 100 && !expected.equals(link); i++) {
            ShadowLooper.idleMainLooper();
            // The stored command is XML, and the regex pulls the CDATA text inside link; when
            // there is no link the replacement returns the whole text unchanged, which never
            // equals expected, so the loop waits on, for at most 100 rounds of 50 ms.
            link = MainActivity.getPrefs(activity).getString("xft", "").replaceAll("(?s).*<link><!\\[CDATA\\[(.*?)]]></link>.*", "$1");
            Thread.sleep(50);
        }
        assertEquals(expected, link);
    }

    private void castChoice(boolean expert, int row, String expected) throws Exception {
        playServicesChecked(true, expert);
        startWithTv();
        MainActivity.callStartPlayback(activity, base + "/hls/master.m3u8", false, false);
        AlertDialog picker = nextDialog();
        ListAdapter rows = picker.getListView().getAdapter();
        // Expert mode adds one leading row, so the two variants are always the last two rows, the
        // lower bandwidth first.
        assertEquals(expert ? 5 : 4, rows.getCount());
        assertEquals("640x360 (0.8 Mbps)", rows.getItem(rows.getCount() - 2));
        assertEquals("1280x720 (2.5 Mbps)", rows.getItem(rows.getCount() - 1));
        shadowOf(picker).clickOnItem(row);
        awaitLink(expected);
    }

    @Test
    public void masterPlaylistOffersItsVariantsAndCastsTheChosenOne() throws Exception {
        // With 4 rows, index 3 is the last row, the 1280x720 variant, whose absolute URI is cast
        // unchanged.
        castChoice(false, 3, base + "/hls/high/index.m3u8");
    }

    @Test
    public void theExpertRowShiftsTheVariantRows() throws Exception {
        // With 5 rows, index 3 is the 640x360 variant, whose relative URI is resolved against the
        // master playlist's directory.
        castChoice(true, 3, base + "/hls/low/index.m3u8");
    }

    @Test
    public void aPlaylistThatCannotBeReadIsCastAsItIs() throws Exception {
        startWithTv();
        // Each unreadable playlist, whether missing, cut off or over 2 GB, is still fetched, as
        // seen shows, and then cast under its own URL.
        for (String path : new String[] {"/hls/missing.m3u8", "/hls/cut.m3u8", "/hls/huge.m3u8"}) {
            MainActivity.callStartPlayback(activity, base + path, false, false);
            awaitLink(base + path);
            assertTrue(seen.containsKey(path));
        }
    }

    @Test
    public void proxiedPlaylistPointsItsLinksBackAtTheProxy() throws Exception {
        startWithTv();
        // The detected media source supplies the Referer and Origin that the proxy sends with its
        // request.
        MediaSource source = new MediaSource(base + "/hls/master.m3u8");
        source.setReferer("http://127.0.0.1/page.html");
        source.setOrigin("http://127.0.0.1");
        MainActivity.getDetectedMediaList(activity).add(source);
        MainActivity.setProxyAuthorization(activity, "Bearer t"); // as the page's own requests leave it
        String proxy = "http://127.0.0.1:" + MainActivity.getProxyPort(activity) + "/dlnaproxy/";

        // After the proxy prefix comes the target host, port and path without the scheme, which
        // substring(7) drops; the query, plus sign included, must reach the server unchanged.
        HttpURLConnection c = get(proxy + base.substring(7) + "/hls/master.m3u8?token=a+b", "TV/1.0");
        assertEquals(200, c.getResponseCode());
        assertEquals("*", c.getHeaderField("Access-Control-Allow-Origin"));
        // Absolute variant URIs are rewritten to pass through the proxy, while relative ones stay
        // as they are and resolve against the proxied playlist URL.
        assertTrue(body, body.contains("\n" + proxy + base.substring(7) + "/hls/high/index.m3u8\n"));
        assertTrue(body, body.contains("\nlow/index.m3u8\n"));
        // The proxy forwards the TV's user agent together with the page's Referer, Origin and
        // Authorization.
        Headers h = seen.get("/hls/master.m3u8");
        assertEquals("token=a+b", query.get("/hls/master.m3u8"));
        assertEquals("TV/1.0", h.getFirst("User-Agent"));
        assertEquals("http://127.0.0.1/page.html", h.getFirst("Referer"));
        assertEquals("http://127.0.0.1", h.getFirst("Origin"));
        assertEquals("Bearer t", h.getFirst("Authorization"));
    }

    @Test
    public void aRetryOverTheProxyCastsAProxiedLinkThatPassesByteRanges() throws Exception {
        startWithTv();
        MainActivity.callStartPlayback(activity, base + "/media.mp4", false, false);
        awaitLink(base + "/media.mp4");
        // The "did the video load?" question comes 6 s later; "no" retries over the proxy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        MainActivity.setCastAvailable(true);
        nextDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The proxied link is the proxy prefix followed by the video's host, port and path without
        // the scheme.
        String proxied = "http://127.0.0.1:" + MainActivity.getProxyPort(activity) + "/dlnaproxy/" + base.substring(7) + "/media.mp4";
        awaitLink(proxied);

        HttpURLConnection c = (HttpURLConnection) new URL(proxied).openConnection();
        // A request for bytes 100 to 199 must come back as 206 with the origin's Content-Range, a
        // length of 100 and the body media[100..199], and the origin must have received the same
        // Range header.
        c.setRequestProperty("Range", "bytes=100-199");
        c.setReadTimeout(5000);
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 100-199/3000000000", c.getHeaderField("Content-Range"));
        assertEquals("100", c.getHeaderField("Content-Length"));
        assertEquals("*", c.getHeaderField("Access-Control-Allow-Origin"));
        assertArrayEquals(Arrays.copyOfRange(media, 100, 200), c.getInputStream().readAllBytes());
        assertEquals("bytes=100-199", seen.get("/media.mp4").getFirst("Range"));
    }
}
