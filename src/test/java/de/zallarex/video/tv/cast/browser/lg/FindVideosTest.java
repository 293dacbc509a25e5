/*
 * Drives MainActivity's video finding against a local HttpServer on a free loopback port. Its
 * handler answers each path with a fixed kind of reply (plain media, a text/plain HLS playlist,
 * HTML pages, a JSON player config, 302 redirects) and records every path's Cookie header and
 * request count. Tests feed in URLs through the WebView client's request interception, the URL
 * bar, or the "HtmlViewer" script interface. They then poll with until, which advances the main
 * looper, until the detected-media list, the cast label or a titled dialog shows the result. The
 * connectivity shadow gets a loopback link address before the activity starts.
 */
package de.zallarex.video.tv.cast.browser.lg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import okhttp3.ConnectionPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Finding the videos on a page: requests, the injected script's callbacks, and what the user sees. */
public class FindVideosTest extends AppTest {
    private HttpServer server;
    private String base;
    /** The Cookie header of each path's last request, and how often each path was asked for. */
    private final Map<String, String> cookies = new ConcurrentHashMap<>();
    /**
     * Integer::sum counts requests per path, e.g. two requests to /long leave 2, the count
     * hlsPlaylistIsFoundByProbe waits for.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String type = "video/mp4";
            String body = "0000";
            // String.valueOf turns a missing Cookie header into the text "null", which
            // typedMediaUrlOpensTheCastDialog compares against.
            cookies.put(path, String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
            hits.merge(path, 1, Integer::sum);
            // Both redirect paths answer 302 with no body (length -1) and set no cookie: /r points
            // at /moved, /search at a page whose query holds double quotes.
            if (path.equals("/r") || path.equals("/search")) {
                ex.getResponseHeaders().add("Location", path.equals("/r") ? base + "/moved" : base + "/page?q=\"A\"");
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            }
            // Every other path sets a cookie named after itself without the slash, e.g. /clip sets
            // seen=clip, which mediaIsFoundByContentTypeAndBehindARedirect reads back from the
            // CookieManager.
            ex.getResponseHeaders().add("Set-Cookie", "seen=" + path.substring(1));
            if (path.equals("/live")) {
                type = "text/plain";
                // The playlist is sent as text/plain, so only its #EXTM3U content marks it as HLS.
                body = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nlow.m3u8\n";
            } else if (path.equals("/watch")) {
                type = "text/html";
                body = "<script>var s=\"https://manifest.googlevideo.com/api/manifest/hls_variant/id/7/index.m3u8\";</script>";
            } else if (path.startsWith("/page")) {
                type = "text/html";
                body = "<html><head><title>T</title></head><body></body></html>";
            } else if (path.equals("/long")) {
                // Of unknown length, but part of a large file: the probe does not read it.
                type = "text/plain";
                // The range claims 5000000 bytes in total while only the 4 bytes of body follow.
                ex.getResponseHeaders().add("Content-Range", "bytes 0-3/5000000");
                ex.getResponseHeaders().add("Content-Type", type);
                // A length of 0 makes HttpServer send a chunked body whose length is not declared.
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
                ex.close();
                return;
            } else if (path.endsWith("/config")) {
                type = "application/json";
                // The one progressive stream points back at this server, so the detected URL is
                // base + "/v720.mp4".
                body = "{\"request\":{\"files\":{\"progressive\":[{\"quality\":\"720p\",\"url\":\"" + base + "/v720.mp4\"}]}}}";
            }
            // Paths matching no branch, such as /clip, /movie.mp4 or /clip.3g2, get the default
            // video/mp4 body "0000" with its length declared.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", type);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        LinkProperties lp = new LinkProperties();
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.1"), 8));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
        // The activity starts with no launch intent, after the server is up so base is set.
        start(null);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cast availability is static and two tests turn it on, so it is reset for the tests that
        // follow.
        MainActivity.setCastAvailable(false);
    }

    /** The latest shown dialog with this title, once it shows. */
    private AlertDialog dialog(int title) throws InterruptedException {
        // The one-element array lets the lambda hand out its find; the loop keeps the last match,
        // so the latest shown dialog with that title wins.
        AlertDialog[] found = new AlertDialog[1];
        until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof AlertDialog && string(title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The click posts work to the main looper; idling runs it before the caller's assertions.
        ShadowLooper.idleMainLooper();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, which must exist, or this throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private Object field(String name) throws Exception {
        Field f = MainActivity.class.getDeclaredField(name);
        // Reflection reaches MainActivity's private fields, such as movieUrlToPlay.
        f.setAccessible(true);
        return f.get(activity);
    }

    /** The WebView asks its client about a GET on its network thread. */
    private WebResourceResponse intercept(String url) throws Exception {
        // supplyAsync runs the call off the main thread; get waits for it and wraps any failure in
        // an ExecutionException.
        return CompletableFuture.supplyAsync(() -> shadowOf(activity.webView).getWebViewClient()
                .shouldInterceptRequest(activity.webView, request(url, false))).get();
    }

    private void until(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds, each advancing the looper clock 100 ms and sleeping 30 ms so
        // background threads can finish: about 10 s of looper time and 3 s of real time before the
        // final assert fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<String> detected() {
        List<String> urls = new ArrayList<>();
        // Each item of the detected list is a MediaSource; only its URL is kept, in list order.
        for (Object item : MainActivity.getDetectedMediaList(activity)) urls.add(((MediaSource) item).getUrl());
        return urls;
    }

    /** The page's script talks to the "HtmlViewer" interface. */
    private MainActivity.MyJavaScriptInterface js() {
        return (MainActivity.MyJavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("HtmlViewer");
    }

    private String label() {
        return MainActivity.getCastLabel(activity).getText().toString();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /** The WebView shows a page of another site, which has set a cookie. */
    private void showing(String page) {
        // The other site's cookie is sid=1, so a request that carries it can be told apart from
        // one carrying this host's seen= cookie.
        CookieManager.getInstance().setCookie(page, "sid=1");
        activity.currentWebpageUrl = page;
    }

    private void type(String url) {
        MainActivity.urlInput.setText(url);
        activity.navigate(false, false, false);
    }

    @Test
    public void mediaIsFoundByContentTypeAndBehindARedirect() throws Exception {
        // /clip falls through to the default video/mp4 reply, so its content type alone makes it
        // media.
        intercept(base + "/clip");
        until(() -> label().equals(string(R.string.browser_tap_here_to_cast) + " " + base + "/clip"));
        assertTrue(detected().contains(base + "/clip"));
        // The Set-Cookie of the intercepted response has been stored in the CookieManager for that
        // URL.
        assertEquals("seen=clip", CookieManager.getInstance().getCookie(base + "/clip"));
        intercept(base + "/r");
        // Only the redirect's target, /moved, is expected in the list.
        until(() -> detected().contains(base + "/moved"));
        // A redirect to a page is followed by the page's script, which reads the address as it is.
        String html = new String(intercept(base + "/search").getData().readAllBytes(), StandardCharsets.UTF_8);
        // The quotes of the Location's query come back escaped as \" inside the script's string
        // literal.
        assertTrue(html, html.startsWith("<script>location.href = \"") && html.contains("q=\\\"A\\\"\";</script>"));
    }

    @Test
    public void hlsPlaylistIsFoundByProbe() throws Exception {
        intercept(base + "/live");
        until(() -> detected().contains(base + "/live"));
        // The detected type contains mpegURL although the server sent text/plain.
        assertTrue(((MediaSource) MainActivity.getDetectedMediaList(activity).get(0)).getMimeType().contains("mpegURL"));
        // A large body is not read, and its connection is given back all the same.
        ConnectionPool pool = MainActivity.httpClient.connectionPool();
        // Connections in use before the request; the wait below ends when the count drops back to
        // this number.
        int busy = pool.connectionCount() - pool.idleConnectionCount();
        intercept(base + "/long");
        until(() -> hits.getOrDefault("/long", 0) == 2 && pool.connectionCount() - pool.idleConnectionCount() == busy);
    }

    @Test
    public void pagesGetTheScriptInjected() throws Exception {
        // The returned response holds the page's HTML with the script added.
        WebResourceResponse page = intercept(base + "/page");
        String html = new String(page.getData().readAllBytes(), StandardCharsets.UTF_8);
        // The script block goes in right after </title>, inside the head.
        assertTrue(html, html.startsWith("<html><head><title>T</title><script>\nvar myYtAdblockerEnabled = false;"));
        // A frame from this host on another site's page gets this host's cookies, not the page's.
        showing("http://127.0.0.9/");
        intercept(base + "/page");
        // The request carried seen=page, the cookie this host set on the first /page request, and
        // not sid=1.
        assertEquals("seen=page", cookies.get("/page"));
    }

    @Test
    public void vimeoPlayerConfigGivesItsStreams() throws Exception {
        intercept(base + "/vimeo.com/video/1/config?h=1");
        until(() -> detected().contains(base + "/v720.mp4"));
    }

    @Test
    public void youtubePageGivesItsStreamManifest() throws Exception {
        // The interceptor asserts that each request goes to m.youtube.com and sends it to the
        // local server with the same encoded path, without the query, so /watch answers.
        MainActivity.httpClient = MainActivity.httpClient.newBuilder().addInterceptor(chain -> {
            assertEquals("m.youtube.com", chain.request().url().host());
            return chain.proceed(chain.request().newBuilder().url(base + chain.request().url().encodedPath()).build());
        }).build();
        // The user taps a link to the page, which the WebView then starts and finishes.
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // True means the client takes over the load.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://m.youtube.com/watch?v=7"));
        client.onPageStarted(activity.webView, "https://m.youtube.com/watch?v=7", null);
        client.onPageFinished(activity.webView, "https://m.youtube.com/watch?v=7");
        shadowOf(activity.webView).getWebChromeClient().onReceivedTitle(activity.webView, "Clip");
        // The label ends with the page title given through onReceivedTitle.
        until(() -> label().equals(string(R.string.browser_tap_here_to_cast) + " Clip"));
        // The first detected item is the manifest URL found in the /watch page's script.
        assertEquals("https://manifest.googlevideo.com/api/manifest/hls_variant/id/7/index.m3u8", detected().get(0));
    }

    @Test
    public void typedMediaUrlOpensTheCastDialog() throws Exception {
        showing("http://127.0.0.9/");
        type(base + "/movie.mp4");
        AlertDialog dialog = dialog(R.string.cast_fullscreen_popup_cast_now_title);
        // "null" means the typed media request went out with no Cookie header at all.
        assertEquals("null", cookies.get("/movie.mp4"));
        assertTrue(detected().contains(base + "/movie.mp4"));
        assertEquals(string(R.string.browser_tap_here_to_cast) + " " + base + "/movie.mp4", label());
        // The negative button copies the link, as the clipboard check shows.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(base + "/movie.mp4", clipboard());
    }

    @Test
    public void typedUrlThatIsAPageIsLoaded() throws Exception {
        type(base + "/page.mp4");
        // /page.mp4 is served as HTML, so it is loaded into the WebView.
        until(() -> (base + "/page.mp4").equals(shadowOf(activity.webView).getLastLoadedUrl()));
        // A link that cannot be fetched is loaded as well, and its fetch's thread ends.
        type("http://127.0.0.1:9/movie.mp4");
        until(() -> "http://127.0.0.1:9/movie.mp4".equals(shadowOf(activity.webView).getLastLoadedUrl()));
        // Waits until no live thread is a PageFetchThread.
        until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof PageFetchThread));
    }

    @Test
    public void castDialogOpensOrCastsTheLink() throws Exception {
        String url = base + "/movie.mp4";
        new CastDialogTask(activity, url).run();
        // Without cast available, the neutral button loads the link in the WebView.
        click(dialog(R.string.cast_fullscreen_popup_cast_now_title), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());

        MainActivity.setCastAvailable(true);
        new CastDialogTask(activity, url).run();
        // With cast available, the positive button stores the link as movieUrlToPlay.
        click(dialog(R.string.cast_fullscreen_popup_cast_now_title), DialogInterface.BUTTON_POSITIVE);
        assertEquals(url, field("movieUrlToPlay"));
    }

    @Test
    public void scriptVideosOfferTheChooser() throws Exception {
        MainActivity.setCastAvailable(true);
        // Two video URLs, the page they were found on as referer, and the user agent "UA".
        js().videos(new String[] {base + "/a.mp4", base + "/b.mp4"}, base + "/page", "UA");
        until(() -> MainActivity.getMultipleVideosLabel(activity).getVisibility() == View.VISIBLE);
        assertEquals(base + "/page", ((MediaSource) MainActivity.getDetectedMediaList(activity).get(0)).getReferer());
        MainActivity.getMultipleVideosLabel(activity).performClick();
        AlertDialog chooser = dialog(R.string.browser_tap_here_to_cast_multiple_popup_title);
        // Three entries for two videos; position 2 plays b.mp4.
        assertEquals(3, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(2);
        assertEquals(base + "/b.mp4", field("movieUrlToPlay"));
    }

    @Test
    public void scriptIframesShowTheBarAndItsChooser() throws Exception {
        // All three frame URLs count, so the chooser lists three entries and position 2 loads
        // /embed/2.
        js().iframes(new String[] {base + "/embed/1", base + "/comments", base + "/embed/2"});
        until(() -> MainActivity.getIframePopupLayout(activity).getVisibility() == View.VISIBLE);
        MainActivity.getIframePopupLayout(activity).performClick();
        AlertDialog chooser = dialog(R.string.browser_iframe_popup_multi);
        assertEquals(3, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(2);
        assertEquals(base + "/embed/2", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void unsupportedFormatOffersScreenMirroring() throws Exception {
        type(base + "/clip.3g2");
        click(dialog(R.string.browser_unsupported_format_title), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id="));
    }

    @Test
    public void embeddedVideoLinkIsCopiedByLongPressAndANewPageResets() throws Exception {
        js().mediaSrc(base + "/googlevideo.com/a.mp4");
        // A link passed through mediaSrc is labelled "Embedded Video" rather than with its URL.
        until(() -> label().equals(string(R.string.browser_tap_here_to_cast) + " Embedded Video"));
        MainActivity.getCastLabel(activity).performLongClick();
        assertEquals(base + "/googlevideo.com/a.mp4", clipboard());
        // Navigating to a new page clears the detected list and resets the label.
        type(base + "/page");
        assertEquals(string(R.string.browser_no_videolink_found), label());
        assertTrue(detected().isEmpty());
    }
}
