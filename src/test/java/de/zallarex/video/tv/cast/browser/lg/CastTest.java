/*
 * Drives the app's cast server as a TV receiver would: each test connects a socket to port 49080,
 * polls /videoList.xml with a status query, and reads the XML answer. Polls go through poll(),
 * which also runs the main looper so the app's reactions show in its menu, dialogs and views.
 * castDetectedVideo() is the shared setup for casting. It connects the TV, loads a page, reports
 * its videos through the page's script interface and taps the status line. command() reads the
 * last command the app stored under the "xft" preference. The @Before method resets the static
 * cast state so each test starts disconnected.
 */
package de.zallarex.video.tv.cast.browser.lg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.zallarex.video.tv.cast.browser.lg.util.KeepAwakeService;

/**
 * Casting to the TV and controlling it. The TV's receiver is an HTTP client on 127.0.0.1 that polls
 * /videoList.xml on port 49080, its status report in the query, as the receiver app does.
 */
public class CastTest extends AppTest {
    /**
     * The page's video; the tests expect this address to appear in the TV's answer and on the
     * status line.
     */
    static final String VIDEO = "http://127.0.0.1:8/clip.mp4";

    @Before
    public void phoneOnTheNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties lp = new LinkProperties();
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.1"), 8));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
        // The app keeps these for the process's life; each test is a fresh start.
        Field pending = MainActivity.class.getDeclaredField("castPending");
        pending.setAccessible(true);
        pending.set(null, false);
        MainActivity.setCastEnabled(false);
    }

    /**
     * One poll of the TV on a connection of its own (a kept-alive one could reach a server that an
     * earlier test stopped); the app's answer is left in {@link #body}.
     */
    void poll(String status) throws Exception {
        // Reading stops at the exact Content-Length, so the answer is complete without waiting for
        // the server to close the connection.
        try (Socket tv = new Socket("127.0.0.1", 49080)) {
            tv.setSoTimeout(5000);
            tv.getOutputStream().write(("GET /videoList.xml" + status + " HTTP/1.1\r\nHost: 127.0.0.1\r\n"
                    + "User-Agent: Mozilla/5.0 (Web0S; Linux/SmartTV) Receiver\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            DataInputStream in = new DataInputStream(tv.getInputStream());
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) head.append((char) in.readUnsignedByte());
            Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
            assertTrue(head.toString(), length.find());
            byte[] answer = new byte[Integer.parseInt(length.group(1))];
            in.readFully(answer);
            body = new String(answer, StandardCharsets.UTF_8);
        }
        // Work the poll posted to the main thread, such as menu or playbar updates, runs here
        // before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    String command() {
        String xml = MainActivity.getPrefs(activity).getString("xft", "");
        // 9 is the length of "<command>", so this takes the text between the tags; if the stored
        // XML has no command element, substring throws.
        return xml.substring(xml.indexOf("<command>") + 9, xml.indexOf("</command>"));
    }

    MenuItem item(int id) throws Exception {
        // Idle first so menu changes posted by a poll or a click are applied before the item is
        // read.
        ShadowLooper.idleMainLooper();
        // The menu is read from the activity's own field, so visibility reflects what the app last
        // set.
        Field f = MainActivity.class.getDeclaredField("optionsMenu");
        f.setAccessible(true);
        return ((Menu) f.get(activity)).findItem(id);
    }

    boolean shown(int id) throws Exception {
        return item(id).isVisible();
    }

    /**
     * Returns the newest dialog shown in the test run, whether or not it is still showing.
     */
    AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Connects the TV, opens an ordinary page, lets it report its videos, VIDEO last, and taps the status line; a free user meets the ad gate, a buyer (the playbar is paid) does not. */
    void castDetectedVideo(boolean paid, String... otherVideos) throws Exception {
        // Paying is set up before the first poll so the cast path skips the ad gate.
        start(null);
        if (paid) purchased();
        // The empty-status poll makes the TV known as connected before a video is cast.
        poll("");
        MainActivity.urlInput.setText("http://127.0.0.1:8/page");
        activity.navigate(false, false, false);
        MainActivity.MyJavaScriptInterface page = (MainActivity.MyJavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("HtmlViewer");
        // Other videos are reported first so VIDEO is the last one the page reports.
        for (String video : otherVideos) page.mediaSrc(video);
        page.mediaSrc(VIDEO);
        ShadowLooper.idleMainLooper();
        // Tapping the status line casts the detected video; a free user then gets the ad dialog,
        // whose positive button continues the cast.
        MainActivity.getCastLabel(activity).performClick();
        if (paid) return;
        AlertDialog gate = dialog();
        assertEquals(activity.getString(R.string.video_ad_popup_title), shadowOf(gate).getTitle());
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pollsTurnTheCastItemToConnectedAndItTurnsBackWhenTheyStop() throws Exception {
        start(null);
        assertTrue(shown(R.id.cast_on_menu_item));
        assertFalse(shown(R.id.cast_connected_menu_item));
        activity.onOptionsItemSelected(item(R.id.cast_on_menu_item));
        // The connect dialog shows the phone's address as set up in phoneOnTheNetwork.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("[127] . [0] . [0] . [1]"));

        poll("");
        assertTrue(shown(R.id.cast_connected_menu_item));
        // Still connected 6 s after the last poll, but not after 12 s, so the connection expires
        // somewhere in between.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(shown(R.id.cast_connected_menu_item));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(shown(R.id.cast_on_menu_item));
        assertFalse(shown(R.id.cast_connected_menu_item));

        poll("");
        activity.onOptionsItemSelected(item(R.id.cast_connected_menu_item));
        AlertDialog connected = dialog();
        assertTrue(shadowOf(connected).getTitle().toString().startsWith(activity.getString(R.string.cast_connected_title)));
        connected.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Disconnecting from the connected dialog leaves EXIT as the command for the TV.
        assertEquals("EXIT", command());
        assertTrue(shown(R.id.cast_on_menu_item));
    }

    @Test
    public void castingADetectedVideoAnswersTheNextPollWithPlayAndItsLink() throws Exception {
        castDetectedVideo(false);
        // The cast is delivered in the answer to the TV's next poll, not pushed to it.
        poll("");
        assertTrue(body, body.contains("<link><![CDATA[" + VIDEO + "]]></link>"));
        assertEquals("PLAY", command());
        // A started cast also starts the keep-awake service.
        assertEquals(KeepAwakeService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        AlertDialog playing = dialog();
        assertEquals(activity.getString(R.string.cast_video_loaded_popup_title), shadowOf(playing).getTitle());

        // "Not playing": the cast is retried through the app's proxy, again past the ad gate.
        playing.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        poll("");
        // The retried link goes through the app's /dlnaproxy/ path, followed by the video's host,
        // port and path without the scheme.
        assertTrue(body, body.contains("/dlnaproxy/127.0.0.1:8/clip.mp4]]></link>"));
    }

    @Test
    public void aCastVideoOfAPageWithSeveralKeepsItsLinkOnTheStatusLine() throws Exception {
        castDetectedVideo(false, "http://127.0.0.1:8/trailer.mp4");
        // A playing status makes the status line show the cast video; 3 s of idling lets the
        // delayed UI updates run.
        poll("?position=1000&duration=600000&paused=false");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(VIDEO, ((TextView) activity.findViewById(R.id.movielink)).getText().toString());
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // No dialog may report that loading local videos failed, even though the page had two
            // videos.
            assertFalse(d instanceof AlertDialog && activity.getString(R.string.cast_local_videos_loading_failed_title).equals(shadowOf((AlertDialog) d).getTitle()));
        }
    }

    @Test
    public void aFreeUserPausesTheTvFromTheStatusLine() throws Exception {
        castDetectedVideo(false);
        poll("?position=1000&duration=600000&paused=false");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(VIDEO, ((TextView) activity.findViewById(R.id.movielink)).getText().toString());
        View button = activity.findViewById(R.id.playPauseImageButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The pause command is sent with the answer to the TV's next poll, which the following
        // poll reads back.
        button.performClick();
        poll("?position=2000&duration=600000&paused=false");
        assertTrue(body, body.contains("<command>PAUSE</command>"));
    }

    @Test
    public void thePlaybarSendsPausePlaySeekAndStop() throws Exception {
        castDetectedVideo(true);
        // 29999 ms is 1 ms short of 30 s in a 600000 ms video; this status poll before each button
        // gives the app the TV's current state.
        String playing = "?position=29999&duration=600000&paused=false";
        poll(playing);
        activity.findViewById(R.id.playToolbarPauseBtn).performClick();
        assertEquals("PAUSE", command());
        poll("?position=29999&duration=600000&paused=true");
        activity.findViewById(R.id.playToolbarPlayBtn).performClick();
        assertEquals("PLAY", command());
        poll(playing);
        activity.findViewById(R.id.playToolbarForwardBtn).performClick();
        // 50000 and 10000 lie 20 s either side of the reported position once it is counted as 30
        // s.
        assertEquals("SEEK-50000", command());
        poll(playing);
        activity.findViewById(R.id.playToolbarRewindBtn).performClick();
        assertEquals("SEEK-10000", command());
        poll(playing);
        SeekBar bar = activity.findViewById(R.id.playToolbarSeekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(25);
        drag.onStopTrackingTouch(bar);
        // 150000 is a quarter of the 600000 ms duration, matching the seek bar progress of 25.
        assertEquals("SEEK-150000", command());
        poll(playing);
        activity.findViewById(R.id.playToolbarStopBtn).performClick();
        assertEquals("EXIT", command());
    }

    @Test
    public void theTvsStatusMovesThePlaybarAndItsStopEndsTheSession() throws Exception {
        castDetectedVideo(true);
        poll("?position=40999&duration=600000&paused=false");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 40999 ms plus the idled second is about 42 s, so the shown time keeps counting between
        // polls.
        assertEquals("0:42", ((TextView) activity.findViewById(R.id.currentTimeTextview)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playToolbarLayout).getVisibility());

        // A stopped status from the TV hides the playbar and ends the session.
        poll("?position=50999&duration=600000&stopped=true");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.playToolbarLayout).getVisibility());
    }
}
