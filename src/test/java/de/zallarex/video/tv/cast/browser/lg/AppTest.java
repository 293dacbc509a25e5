package de.zallarex.video.tv.cast.browser.lg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.widget.CheckBox;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts MainActivity as Android does and stops it after each test, so that its servers free their ports. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Static state as a new process has it: AdBlockList's lists (a Deny in one test must not block hosts in the next); the DNS blocker check resolves on this machine. */
    @Before
    public void freshProcess() {
        MainActivity.dnsCheckHost = "127.0.0.1";
        AdBlockList.blockedDomains = new ArrayList<>();
        AdBlockList.userBlockedHosts.clear();
        AdBlockList.checkedHosts.clear();
    }

    protected MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        // The TV server listens on AndroidAsync's own thread: wait (bounded) until it accepts.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", 49080)) {
                break;
            } catch (IOException e) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException stop) {
                    break;
                }
            }
        }
        return activity;
    }

    /** The user owns the upgrade: while the store's screen covers the app, it reports the purchase through the app's own call. */
    protected void purchased() {
        controller.pause();
        activity.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    /** The user opens the settings from the menu, sets a checkbox there, which must be open to them, and comes back. */
    protected void setting(int checkBox, boolean checked) {
        shadowOf(activity).clickMenuItem(R.id.settings_menu_item);
        controller.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        controller.stop();
        CheckBox box = settings.get().findViewById(checkBox);
        assertTrue(box.isEnabled());
        box.setChecked(checked);
        settings.pause();
        controller.restart().resume();
        settings.stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopApp() {
        if (controller != null) {
            // The app keeps its servers up while one of its own screens is on top; the test's
            // process ends here, so onStop closes them for the next test.
            controller.get().adblockSettingsChanged = false;
            controller.get().settingsRequested = false;
            controller.pause().stop().destroy();
            ShadowLooper.idleMainLooper();
        }
    }

    /** A GET that the WebView hands its client, for the page itself (mainFrame) or for one of its resources. */
    protected static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** A GET as the TV's receiver or a browser sends it; returns the connection with its body read into {@link #body}. */
    protected String body;

    protected HttpURLConnection get(String url, String userAgent) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return c;
    }
}
