package de.zallarex.video.tv.cast.browser.lg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.Settings;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The browser's own jobs, driven as a user and the WebView drive them (issue 8). */
public class BrowseTest extends AppTest {
    /** The app's own site as its pages link to it. */
    private static final String APP_LINK = "https://video-tv-cast.com/app/";
    private static final String PAGE = "http://127.0.0.1:9/";

    private HttpServer server;
    private final List<String> served = new CopyOnWriteArrayList<>();

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
        MainActivity.setLastReceiverAddress(null, null); // static: later tests start without a pending link
    }

    // ---- address bar ----

    @Test
    public void goLoadsWhatLooksLikeAnAddressAndSearchesForWords() {
        open(null);
        EditText bar = MainActivity.urlInput;
        String[][] cases = {
                {"127.0.0.1:9/a", "http://127.0.0.1:9/a"},
                {"https://127.0.0.1:9/b", "https://127.0.0.1:9/b"},
                {"c++ & c# tutorial", "http://www.google.com/search?q=c%2B%2B%20%26%20c%23%20tutorial"},
                {"a.b c", "http://www.google.com/search?q=a.b%20c"},
                {"word", "http://www.google.com/search?q=word"}};
        for (String[] c : cases) {
            activity.findViewById(R.id.adressLayout).setVisibility(View.VISIBLE);
            bar.setText(c[0]);
            bar.onEditorAction(EditorInfo.IME_ACTION_GO);
            assertEquals(c[1], loaded());
            assertEquals(View.GONE, activity.findViewById(R.id.adressLayout).getVisibility());
        }
        bar.setText("127.0.0.1:9/c");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://www.google.com/search?q=word", loaded());
    }

    @Test
    public void anAddressTheWebViewRejectsShowsTheUnsupportedCharactersDialog() {
        open(null);
        MainActivity.MyJavaScriptInterface js = js();
        activity.webView = new WebView(activity) {
            @Override
            public void loadUrl(String url, Map<String, String> headers) {
                throw new IllegalArgumentException(url);
            }
        };
        js.iframes(new String[]{PAGE + "embed/\u0000"});
        activity.findViewById(R.id.iframePopup).performClick();
        assertNotNull(dialog(R.string.browser_load_url_error_unsupported_characters_title));
    }

    @Test
    public void clearCancelAndEditWorkTheAddressBar() {
        open(null);
        View layout = activity.findViewById(R.id.adressLayout);
        EditText bar = MainActivity.urlInput;
        layout.setVisibility(View.GONE);
        activity.onOptionsItemSelected(item(R.id.edit_menu_item));
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(bar.hasFocus());
        bar.setText("typed");
        activity.findViewById(R.id.deleteUrlImageButton).performClick();
        assertEquals("", bar.getText().toString());
        bar.setText("typed");
        activity.findViewById(R.id.cancelButton).performClick();
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(activity.currentWebpageUrl, bar.getText().toString());
        activity.onOptionsItemSelected(item(R.id.edit_menu_item));
        activity.onOptionsItemSelected(item(R.id.edit_menu_item));
        assertEquals(View.GONE, layout.getVisibility());
    }

    // ---- menu and back key ----

    @Test
    public void menuBackSkipsRedirectPagesAndForwardReturns() throws Exception {
        String site = serve();
        open(null);
        visit(site + "/a");
        // The page's request for /r is answered with a redirect: the app notes /r as a redirect page.
        client().shouldInterceptRequest(activity.webView, request(site + "/r", true));
        history(site + "/a", site + "/r", site + "/b");
        activity.onOptionsItemSelected(item(R.id.back_menu_item));
        assertEquals(site + "/a", activity.webView.getOriginalUrl());
        activity.onOptionsItemSelected(item(R.id.forward_menu_item));
        assertEquals(site + "/r", activity.webView.getOriginalUrl());
    }

    @Test
    public void menuHomeRefreshCancelAndBookmarks() {
        open(null);
        MainActivity.urlInput.setText(PAGE + "x");
        activity.onOptionsItemSelected(item(R.id.home_menu_item));
        assertEquals(activity.buildHomepageUrl(), loaded());

        MainActivity.urlInput.setText(PAGE + "y");
        activity.onOptionsItemSelected(item(R.id.refresh_menu_item));
        assertEquals(PAGE + "y", loaded());
        assertFalse(item(R.id.refresh_menu_item).isVisible());
        assertTrue(item(R.id.cancel_loading_menu_item).isVisible());
        activity.onOptionsItemSelected(item(R.id.cancel_loading_menu_item));
        assertTrue(item(R.id.refresh_menu_item).isVisible());
        assertFalse(item(R.id.cancel_loading_menu_item).isVisible());

        activity.onOptionsItemSelected(item(R.id.browser_open_bookmarks));
        Intent bookmarks = started();
        assertEquals(BookmarksActivity.class.getName(), bookmarks.getComponent().getClassName());
        assertEquals(PAGE + "y", bookmarks.getStringExtra("currentWebpageUrl"));
    }

    @Test
    public void backKeyGoesBackThenAsksBeforeLeaving() {
        open(null);
        history(PAGE + "a", PAGE + "b");
        activity.onBackPressed();
        assertEquals(PAGE + "a", activity.webView.getOriginalUrl());
        activity.onBackPressed();
        AlertDialog leave = dialog(R.string.browser_history_back_last_title);
        click(leave, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    // ---- links from other apps ----

    @Test
    public void linksFromOtherAppsLoadInTheBrowser() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE + "view")));
        wait(2600);
        assertEquals(PAGE + "view", loaded());
        assertTrue(shows(R.string.thirdparty_snackbar_msg));

        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "look at " + PAGE + "sent now"));
        wait(2600);
        assertEquals(PAGE + "sent", loaded());

        controller.newIntent(new Intent(Intent.ACTION_WEB_SEARCH, Uri.parse(PAGE + "search")));
        wait(2600);
        assertEquals(PAGE + "search", loaded());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ftp://127.0.0.1/f")));
        assertNotNull(dialog(R.string.thirdparty_error_popup_title));
    }

    // ---- link routing ----

    @Test
    public void theAppsOwnLinksRunTheirActions() {
        open(null);
        String[][] screens = {{"settings", "SettingsActivity"}, {"bookmarks", "BookmarksActivity"}, {"about", "AboutActivity"}};
        for (String[] s : screens) {
            assertTrue(route(APP_LINK + s[0]));
            assertTrue(started().getComponent().getClassName().endsWith(s[1]));
        }
        assertTrue(route(APP_LINK + "share"));
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        assertTrue(route(APP_LINK + "rating"));
        assertNotNull(dialog(R.string.rating_from_menu_popup_title));
        assertTrue(route(APP_LINK + "intro"));
        assertEquals(View.VISIBLE, activity.introWrapper.getVisibility());
        assertNull(loadedOrNull());
    }

    @Test
    public void linksLeaveTheBrowserOrLoadByTheirKind() {
        open(null);
        assertTrue(route("market://details?id=com.example.other"));
        assertNotNull(dialog(R.string.browser_adblocker_info_title));
        assertTrue(route("market://details?id=de.zallarex.other"));
        assertEquals("market://details?id=de.zallarex.other", started().getDataString());
        assertTrue(route("mailto:someone@127.0.0.1"));
        assertEquals("mailto:someone@127.0.0.1", started().getDataString());
        assertTrue(route("tel:123"));
        assertEquals("tel:123", started().getDataString());
        assertTrue(route("rtsp://127.0.0.1/live"));
        assertNotNull(dialog(R.string.browser_unsupported_format_title));
        assertNull(loadedOrNull());

        assertTrue(route("intent://127.0.0.1/x#Intent;scheme=http;package=no.such.app;S.browser_fallback_url="
                + Uri.encode(PAGE + "fallback") + ";end"));
        assertEquals(PAGE + "fallback", loaded());
        // A fallback that is no web address is not loaded: the store page of the app is opened.
        assertTrue(route("intent://127.0.0.1/x#Intent;scheme=http;package=no.such.app;S.browser_fallback_url="
                + Uri.encode("file:///sdcard/Download/page.html") + ";end"));
        assertNull(loadedOrNull());
        assertEquals("market://details?id=no.such.app", started().getDataString());
        // A link for Chrome asks each time, also after the question was dismissed with back.
        String chrome = "intent://127.0.0.1/x#Intent;scheme=http;package=com.android.chrome;end";
        String ask = activity.getString(R.string.browser_adblocker_popup_message_redirection_chrome, "http://127.0.0.1/x");
        assertTrue(route(chrome));
        dialog(R.string.browser_adblocker_info_title).cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(route(chrome));
        assertEquals(ask, String.valueOf(shadowOf(dialog(R.string.browser_adblocker_info_title)).getMessage()));
        assertTrue(route(PAGE + "doc.pdf"));
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(PAGE + "doc.pdf"), loaded());
        assertTrue(route(PAGE + "page.html"));
        assertEquals(PAGE + "page.html", loaded());
    }

    @Test
    public void aPageLeavingForAnotherSiteRightAfterItStartedAsksFirst() {
        open(null);
        client().onPageStarted(activity.webView, PAGE + "start", null);
        visit(PAGE + "start");
        assertTrue(route("http://127.0.0.4:9/elsewhere"));
        assertNull(loadedOrNull());
        click(dialog(R.string.browser_adblocker_popupblocker_redirect_title), AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://127.0.0.4:9/elsewhere", loaded());
        // 250 ms after the start a link to another site is a plain load.
        wait(300);
        visit(PAGE + "start");
        assertTrue(route("http://127.0.0.4:9/other"));
        assertEquals("http://127.0.0.4:9/other", loaded());
    }

    @Test
    public void onlyAPageEndingElsewhereThanTheTappedLinkCountsAsARedirect() {
        open(null);
        assertTrue(route(PAGE + "tapped"));
        finished(PAGE + "tapped");
        // An address typed with Go, Home and a bookmark are the user's own choices.
        MainActivity.urlInput.setText(PAGE + "typed");
        MainActivity.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        finished(loaded());
        shadowOf(activity).clickMenuItem(R.id.home_menu_item);
        finished(loaded());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE + "bookmark")));
        wait(2600);
        finished(loaded());
        String redirect = activity.getString(R.string.browser_adblocker_popupblocker_redirect_title);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d instanceof AlertDialog
                && redirect.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));

        assertTrue(route(PAGE + "a"));
        finished(PAGE + "b");
        assertNotNull(dialog(R.string.browser_adblocker_popupblocker_redirect_title));
    }

    /** The WebView starts and finishes this page. */
    private void finished(String url) {
        wait(300);
        client().onPageStarted(activity.webView, url, null);
        client().onPageFinished(activity.webView, url);
        ShadowLooper.idleMainLooper();
    }

    // ---- pop-up windows ----

    @Test
    public void popupsOpenForSignInAskForUnknownHostsAndCloseForBlockedOnes() throws Exception {
        open(null);
        purchased();
        popup("https://www.facebook.com/login");
        assertNotNull(activity.popupWebView.getParent());
        // Secure pages in either view run no scripts that come insecurely.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, activity.popupWebView.getSettings().getMixedContentMode());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, activity.webView.getSettings().getMixedContentMode());
        activity.onBackPressed();

        popup("http://127.0.0.2:9/ad");
        assertNull(activity.popupWebView);
        click(dialog(R.string.browser_adblocker_popupblocker_title), AlertDialog.BUTTON_NEGATIVE);
        AdBlockList filter = new AdBlockList(activity);
        for (int i = 0; i < 100 && !filter.isBlocked("http://127.0.0.2:9/ad"); i++) Thread.sleep(50);
        ShadowDialog.reset();
        popup("http://127.0.0.2:9/ad2");
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shows(R.string.browser_adblocker_snackbar_message_link_clicked_popup_blocker));

        popup("http://127.0.0.3:9/news");
        click(dialog(R.string.browser_adblocker_popupblocker_title), AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://127.0.0.3:9/news", loaded());
    }

    // ---- page events ----

    @Test
    public void titleProgressAndAVideoGoingFullscreenAndBack() {
        open(null);
        chrome().onReceivedTitle(activity.webView, "A page");
        assertEquals("A page", MainActivity.getVideoTitle(activity));
        chrome().onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, MainActivity.getProgressBar(activity).getVisibility());
        assertEquals(40, MainActivity.getProgressBar(activity).getProgress());
        chrome().onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, MainActivity.getProgressBar(activity).getVisibility());

        FrameLayout player = new FrameLayout(activity);
        boolean[] hidden = {false};
        chrome().onShowCustomView(player, () -> hidden[0] = true);
        assertNotNull(player.getParent());
        activity.onBackPressed();
        assertNull(player.getParent().getParent());
        assertTrue(hidden[0]);
    }

    @Test
    public void offlinePageSignInAndCertificateDialogs() {
        open(null);
        client().onReceivedError(activity.webView, request(PAGE, true), new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
        });
        assertTrue(shadowOf(activity.webView).getLastLoadData().data.contains("TVCastErrorSite"));
        // Its "Connect to Wi-Fi" link opens the phone's network settings.
        Matcher wifi = Pattern.compile("href='([^']*)'[^>]*>Connect to Wi-Fi").matcher(shadowOf(activity.webView).getLastLoadData().data);
        assertTrue(wifi.find());
        assertTrue(route(wifi.group(1)));
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, started().getAction());

        String[] auth = {null};
        client().onReceivedHttpAuthRequest(activity.webView, new HttpAuthHandler() {
            public void proceed(String user, String password) { auth[0] = user + ":" + password; }
            public void cancel() { auth[0] = "cancel"; }
        }, "127.0.0.1", "realm");
        AlertDialog signIn = dialog(R.string.browser_http_auth_signin);
        LinearLayout form = findForm(signIn.getWindow().getDecorView());
        ((EditText) form.getChildAt(0)).setText(" me ");
        ((EditText) form.getChildAt(1)).setText("secret ");
        click(signIn, AlertDialog.BUTTON_POSITIVE);
        assertEquals("me:secret", auth[0]);

        String[] ssl = {null};
        client().onReceivedSslError(activity.webView, new SslErrorHandler() {
            public void proceed() { ssl[0] = "proceed"; }
            public void cancel() { ssl[0] = "cancel"; }
        }, new SslError(SslError.SSL_UNTRUSTED, new android.net.http.SslCertificate("a", "b", "c", "d"), PAGE));
        AlertDialog cert = dialog(R.string.sslErrorTitle);
        assertTrue(shadowOf(cert).getMessage().toString().startsWith(String.format(activity.getString(R.string.sslUntrustedMessage), PAGE)));
        click(cert, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("cancel", ssl[0]);
    }

    @Test
    public void theBrowserRecoversWhenTheRendererGoesAwayAndInterceptsJavaScriptDialogs() {
        open(null);
        WebView old = activity.webView;
        assertTrue(client().onRenderProcessGone(old, new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        }));
        assertNotSame(old, activity.webView);
        assertNotNull(activity.webView.getParent());
        assertTrue(shows(R.string.browser_crash_snackbar_msg));

        JsResult result = new JsResult(r -> { });
        assertTrue(chrome().onJsAlert(activity.webView, PAGE, "hello", result));
        assertTrue(shadowOf(result).wasCancelled());
        assertTrue(shadowOf(dialog(R.string.browser_adblocker_info_title)).getMessage().toString().contains("hello"));
    }

    // ---- desktop mode and the homepage ----

    @Test
    public void desktopModeTellsTheUserAndAsksPagesAsADesktop() throws Exception {
        String site = serve();
        open(null);
        purchased();
        setting(R.id.settings_useragent_checkbox, true);
        assertTrue(shows(R.string.desktop_mode_check_snackbar_message));
        visit(site + "/");
        client().shouldInterceptRequest(activity.webView, request(site + "/page", true));
        assertTrue(served.toString(), served.contains("/page Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0.0.0 Safari/537.36"));
    }

    @Test
    public void theLastPageIsRestoredAtTheNextStartWhenSaveOnExitIsOn() {
        open(null);
        purchased();
        client().onPageStarted(activity.webView, PAGE + "last", null);
        controller.pause().stop().destroy();
        open(null);
        assertEquals(PAGE + "last", loaded());
    }

    // ---- helpers ----

    private MainActivity open(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showIntroDone", true).commit();
        return start(intent);
    }

    private WebViewClient client() {
        return shadowOf(activity.webView).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(activity.webView).getWebChromeClient();
    }

    private MainActivity.MyJavaScriptInterface js() {
        return (MainActivity.MyJavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("HtmlViewer");
    }

    private void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The WebView has shown this page: it is the current one. */
    private void visit(String url) {
        client().doUpdateVisitedHistory(activity.webView, url, false);
    }

    private boolean route(String url) {
        last = shadowOf(activity.webView).getLastLoadedUrl();
        boolean r = client().shouldOverrideUrlLoading(activity.webView, url);
        ShadowLooper.idleMainLooper();
        return r;
    }

    private String last;

    /** The URL loaded since the last route(...), or null. */
    private String loadedOrNull() {
        String now = shadowOf(activity.webView).getLastLoadedUrl();
        return now == null || now.equals(last) ? null : now;
    }

    private String loaded() {
        ShadowLooper.idleMainLooper();
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private void popup(String url) {
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        msg.obj = activity.webView.new WebViewTransport();
        assertTrue(chrome().onCreateWindow(activity.webView, false, true, msg));
        shadowOf(activity.popupWebView).getWebViewClient().onPageStarted(activity.popupWebView, url, null);
        ShadowLooper.idleMainLooper();
    }

    private void history(String... urls) {
        for (String u : urls) shadowOf(activity.webView).pushEntryToHistory(u);
    }

    private MenuItem item(int id) {
        if (MainActivity.getMenu(activity) == null) activity.onPrepareOptionsMenu(new MenuBuilder(activity));
        return MainActivity.getMenu(activity).findItem(id);
    }

    private Intent started() {
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The showing dialog with this title. */
    private AlertDialog dialog(int title) {
        ShadowLooper.idleMainLooper();
        String t = activity.getString(title);
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing() && t.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no dialog " + t);
    }

    /** True when a snackbar with this text is on the screen. */
    private boolean shows(int text) {
        ShadowLooper.idleMainLooper();
        return find(activity.getWindow().getDecorView(), activity.getString(text));
    }

    private static boolean find(View v, String text) {
        if (v instanceof TextView && v.getId() == R.id.snackbar_text && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (find(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static LinearLayout findForm(View v) {
        if (v instanceof LinearLayout && ((LinearLayout) v).getChildCount() == 2 && ((LinearLayout) v).getChildAt(0) instanceof EditText) {
            return (LinearLayout) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                LinearLayout f = findForm(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A site on 127.0.0.1: /r redirects to /b, every other path is a small page; each request is noted with its user agent. */
    private String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String site = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", x -> {
            served.add(x.getRequestURI().getPath() + " " + x.getRequestHeaders().getFirst("User-Agent"));
            if (x.getRequestURI().getPath().equals("/r")) {
                x.getResponseHeaders().add("Location", site + "/b");
                x.sendResponseHeaders(302, -1);
            } else {
                byte[] b = "<html><body>page</body></html>".getBytes();
                x.getResponseHeaders().add("Content-Type", "text/html");
                x.sendResponseHeaders(200, b.length);
                x.getResponseBody().write(b);
            }
            x.close();
        });
        server.start();
        return site;
    }
}
