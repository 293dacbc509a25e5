/*
 * Takes MainActivity through lifecycle changes with the Robolectric controller: saving and
 * recreating state, stopping and reopening the local server on port 49080, deferring the
 * keep-awake service while in the background, and the network, power-save and VPN status dialogs.
 * A @Before clears AppStatus's private shown flags by reflection, because that singleton outlives
 * each test. Network state is set through the ConnectivityManager shadow, and dialogs are counted
 * by title among those still showing.
 */
package de.zallarex.video.tv.cast.browser.lg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Menu;

import app.netstatus.AppStatus;

import de.zallarex.video.tv.cast.browser.lg.util.KeepAwakeService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Surviving the lifecycle: recreation, stop/resume, background/foreground (power saving, keep-awake service), status dialogs. */
public class LifecycleTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /** AppStatus lives as long as the process (here: the test JVM); a dialog left open by another test keeps its flag. */
    @Before
    public void statusDialogsClosed() throws Exception {
        // These names must match AppStatus's private fields; a renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        for (String flag : new String[] {"noNetworkDialogShown", "powerSaveDialogShown", "vpnDialogShown"}) {
            Field f = AppStatus.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.setBoolean(AppStatus.getInstance(app), false);
        }
    }

    private void network() throws IOException {
        LinkProperties lp = new LinkProperties();
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.1"), 8));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
    }

    /**
     * Moves only the main looper's clock forward; no real time passes.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Counts showing AlertDialogs with this title, so a result of 2 reveals a duplicate dialog.
     */
    private int showing(int title) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog
                    && app.getString(title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) n++;
        }
        return n;
    }

    @Test
    public void savedStateBringsBackThePageTheDetectedVideoAndThePlaybar() {
        start(null);
        String page = "http://127.0.0.1:1/page.html", clip = "http://127.0.0.1:1/clip.mp4";
        activity.currentWebpageUrl = page;
        // These fields and the progress dialog are the state the saved bundle must carry over.
        MainActivity.setVideoUrl(activity, clip); // as the page's video is detected
        activity.playbarUpdateRunning = true; // the playbar loop runs
        ProgressDialog loading = new ProgressDialog(activity);
        loading.show();
        MainActivity.setProgressDialog(activity, loading);

        Bundle state = new Bundle();
        // The bundle is filled before destroy, and destroying the activity closes the progress
        // dialog.
        controller.saveInstanceState(state).pause().stop().destroy();
        assertFalse(loading.isShowing());
        // The new activity is created from the bundle alone; start and resume come after the
        // checks.
        controller = Robolectric.buildActivity(MainActivity.class).create(state);
        activity = controller.get();
        assertEquals(clip, MainActivity.getVideoUrl(activity));
        assertEquals(page, activity.currentWebpageUrl);
        assertTrue(activity.playbarUpdateRunning);
        controller.start().resume();
    }

    @Test
    public void stopClosesTheServersAndResumeOpensThemAgain() throws Exception {
        start(null);
        // The local server answers videoList.xml on port 49080 while the activity runs.
        assertEquals(200, get("http://127.0.0.1:49080/videoList.xml", null).getResponseCode());
        controller.pause().stop();
        assertTrue(shadowOf(activity.webView).wasOnPauseCalled());
        boolean closed = false;
        // Up to 40 tries 50 ms apart, about 2 s; a ConnectException means nothing listens on the
        // port any more.
        for (int i = 0; i < 40 && !closed; i++) { // the server closes on its own thread
            try {
                get("http://127.0.0.1:49080/videoList.xml", null);
                Thread.sleep(50);
            } catch (java.net.ConnectException e) {
                closed = true;
            }
        }
        assertTrue(closed);
        // Restart and resume open the server on the same port again.
        controller.restart().resume();
        assertEquals(200, get("http://127.0.0.1:49080/videoList.xml", null).getResponseCode());
    }

    @Test
    public void serviceDeferredInTheBackgroundStartsInTheForeground() throws Exception {
        start(null);
        controller.pause().stop();
        // One second of looper time after stop, then background starts count as restricted.
        idle(1000);
        assertTrue(MainActivity.backgroundStartRestricted);

        // While restricted, the start only shows the not-yet-started toast and starts no service.
        activity.startKeepAliveService(); // a cast starts while the app is in the background
        assertEquals(app.getString(R.string.cast_background_service_not_yet_started_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // The page differs from the homepage only by a fragment; after the restart the homepage
        // itself is loaded.
        activity.currentWebpageUrl = activity.buildHomepageUrl().replace("index.html", "index.html#old");
        // Power-save mode on at restart brings up the a_title dialog exactly once.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        controller.restart();
        idle(100);
        assertFalse(MainActivity.backgroundStartRestricted);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepAwakeService.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.cast_background_service_now_is_started_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.buildHomepageUrl(), shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(1, showing(R.string.a_title));

        // The service holds the phone awake until the cast stops.
        ServiceController<KeepAwakeService> service = Robolectric.buildService(KeepAwakeService.class, started).create();
        // Creating the service takes the wake lock checked here.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        activity.stopKeepAwakeService();
        // stopKeepAwakeService asks to stop the same component; the lock is only released once the
        // service is destroyed.
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
        assertFalse(lock.isHeld());

        controller.resume();
    }

    @Test
    public void noNetworkShowsItsDialogAndTheCastOffItem() throws Exception {
        start(null);
        // Starting with no link address set shows the a_title1 dialog and only the cast-off menu
        // item.
        assertEquals(1, showing(R.string.a_title1));
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.cast_off_menu_item).isVisible());
        assertFalse(menu.findItem(R.id.cast_on_menu_item).isVisible());
        // The hotspot that was on at an earlier check is off, and the phone has joined Wi-Fi.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        // Dismissing alone leaves AppStatus's flags set, so they are cleared again before the
        // resume check.
        statusDialogsClosed();
        AppStatus.getInstance(app).hotspotActive = true;
        network();
        controller.pause().resume();
        assertEquals(0, showing(R.string.a_title1));
    }

    @Test
    public void vpnShowsItsDialogOnResume() throws Exception {
        // Setting the network before start keeps the no-network dialog away, so only the VPN
        // dialog can appear.
        network();
        start(null);
        assertEquals(0, showing(R.string.a_title1));
        assertEquals(0, showing(R.string.a_title2));
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // The active network now reports a VPN transport, which the next resume turns into the
        // a_title2 dialog.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), vpn);
        controller.pause().resume();
        assertEquals(1, showing(R.string.a_title2));
    }
}
