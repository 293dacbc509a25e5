/*
 * Drives MainActivity's WebView client through Robolectric shadows to check the ad filter end to
 * end. Blocked sub-resources get empty responses, and a free user's count of blocked URLs brings
 * up a snackbar. An update is fetched from a local HttpServer and saved, AI mode records resolved
 * addresses until reset, denying a redirect blocks its host, and a DNS-level blocker is detected.
 * Background work is awaited with until, which keeps pumping the main looper so that posted
 * results run.
 */
package de.zallarex.video.tv.cast.browser.lg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Ad blocking: the WebView client asks AdBlockList for each request; the list is updated, grown by AI mode and reset. */
public class AdBlockTest extends AppTest {
    private static final String AD = "http://ads.doubleclick.net/ad.js";
    /**
     * The URL the class starts with is kept so that restore can put it back after a test points
     * the list at the local server.
     */
    private final String listUrl = AdBlockList.blocklistUrl;
    private HttpServer server;

    @After
    public void restore() {
        AdBlockList.blocklistUrl = listUrl;
        // stop(0) closes the server at once, so its port and thread do not outlive the test.
        if (server != null) server.stop(0);
    }

    /** A free user has the blocker off; a buyer has it and its AI mode on and sets AI mode in the settings. */
    private void startWith(boolean adBlocker, boolean ai) {
        start(null);
        if (adBlocker) {
            purchased();
            setting(R.id.settings_adblocker_ai_checkbox, ai);
        }
        // the bundled lists are read on background threads; with AI on, isBlocked would resolve AD's host
        assertTrue(until(() -> AdBlockList.blockedIpAddresses.contains("0.0.0.0") && (ai || activity.adFilter.isBlocked(AD))));
    }

    private WebViewClient client() {
        return shadowOf(activity.webView).getWebViewClient();
    }

    /** The WebView asks the client for a sub-resource, as it does for each request of a page. */
    private WebResourceResponse load(String url) {
        return client().shouldInterceptRequest(activity.webView, request(url, false));
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time. A final
     * idle and check give the answer, so false means the condition never held.
     */
    private static boolean until(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    private String saved(String name) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    private AlertDialog dialogTitled(int title) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog whose title equals the given string resource counts; anything
        // else gives null, and the callers then fail on it.
        return d instanceof AlertDialog && d.isShowing()
                && activity.getString(title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())) ? (AlertDialog) d : null;
    }

    /**
     * Searches the view tree depth first for a visible TextView whose text equals the given string
     * exactly.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())) && v.isShown()) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void blockedRequestGetsAnEmptyResponseAndOthersLoad() throws Exception {
        startWith(true, false);
        WebResourceResponse blocked = load(AD);
        assertNotNull(blocked);
        // A blocked request gets a non-null text/plain response with no bytes, so the page
        // receives nothing, while null lets the WebView fetch the resource itself.
        assertEquals("text/plain", blocked.getMimeType());
        assertEquals(0, blocked.getData().available());
        // Host matching ignores case. The last host ends in the blocked domain, yet it is expected
        // to load.
        assertNotNull(load("http://Ads.DoubleClick.NET/ad.js"));
        assertNull(load("http://127.0.0.1/app.js"));
        assertNull(load("http://s3.amazonaws.com.doubleclick.net/ad.js"));
    }

    @Test
    public void withTheBlockerOffTheThirtiethBlockedUrlShowsTheSnackbar() {
        startWith(false, false);
        String message = activity.getString(R.string.browser_adblocker_snackbar_message_ads_tracking);
        // URLs 1 to 29 and then 29 again make 30 loads without a snackbar, so a repeated URL is
        // not counted twice; the next new URL, the 30th distinct one, shows it.
        for (int i = 1; i < 30; i++) assertNull(load(AD + "?" + i));
        assertNull(load(AD + "?" + 29));
        ShadowLooper.idleMainLooper();
        assertFalse(shows(activity.getWindow().getDecorView(), message));
        assertNull(load(AD + "?" + 30));
        assertTrue(until(() -> shows(activity.getWindow().getDecorView(), message)));
    }

    @Test
    public void updateMergesTheServedListAndSavesIt() throws Exception {
        // The served entry is in mixed case; the lookup and the saved file below show that it is
        // stored in lower case.
        byte[] bytes = "Served.Ads.Test\n".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the list URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.txt", x -> { x.sendResponseHeaders(200, bytes.length); x.getResponseBody().write(bytes); x.close(); });
        server.start();
        AdBlockList.blocklistUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/list.txt";
        startWith(true, false);
        AdBlockList.updateBlocklist(activity);
        String updated = activity.getString(R.string.settings_adblocker_update_snackbar_updated);
        assertTrue(until(() -> updated.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertNotNull(load("http://served.ads.test/x.js"));
        assertNotNull(load(AD));
        // The saved list keeps the bundled domains beside the served one, one per line.
        assertTrue(saved("ibbjc.heaml").contains("\nserved.ads.test\n"));
        assertTrue(saved("ibbjc.heaml").contains("\ndoubleclick.net\n"));

        // With the context removed, the server answers 404, so the next update must report failure
        // through its toast.
        server.removeContext("/list.txt");
        AdBlockList.updateBlocklist(activity);
        assertTrue(until(() -> activity.getString(R.string.settings_adblocker_update_snackbar_failed)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    @Test
    public void aiModeBlocksHostsResolvingToABlockedAddressUntilReset() throws Exception {
        startWith(true, true);
        String host = "http://0.0.0.0/banner.js";   // resolves to 0.0.0.0 with no DNS query
        // AI mode resolves hosts in the background, so early loads may pass; until repeats the
        // load until the host is blocked, and the resolved address is then saved.
        assertTrue(until(() -> load(host) != null));
        assertEquals("0.0.0.0\n", saved("clamih.bib"));

        // The reset clears the learned addresses and posts a toast, after which the same host
        // loads again.
        AdBlockList.resetUserBlocklist();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.settings_adblocker_ai_reset_snackbar), ShadowToast.getTextOfLatestToast());
        assertNull(load(host));
    }

    @Test
    public void denyingARedirectBlocksItsHost() {
        startWith(true, false);
        // A first page is started and entered into history, so that starting a different page next
        // brings up the redirect dialog.
        client().onPageStarted(activity.webView, "http://127.0.0.1/page.html", null);
        client().doUpdateVisitedHistory(activity.webView, "http://127.0.0.1/page.html", false);
        client().onPageStarted(activity.webView, "http://redirect.ads.test/landing", null);
        // The negative button denies the redirect, and sub-resources from that host are then
        // blocked as well.
        dialogTitled(R.string.browser_adblocker_popupblocker_redirect_title).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(load("http://redirect.ads.test/x.js"));
    }

    @Test
    public void aSystemWideDnsBlockerShowsTheDialog() {
        MainActivity.dnsCheckHost = "0.0.0.0";
        start(null);
        assertTrue(until(() -> dialogTitled(R.string.browser_adblocker_detect_title) != null));
    }
}
