/*
 * Covers casting a video file from the phone. A ContentProvider registered under h13.videos serves
 * a 70000-byte patterned clip with its name and size, and ShadowMediaExtractor is told the clip's
 * codec. One test picks the clip from the menu's GET_CONTENT picker, with the answer arriving
 * while the app is stopped. It then finds a /video link on a local port in the XML stored under
 * "xft" and reads the bytes back over HTTP. The others cover the menu item with the video server
 * stopped, and a shared HEVC clip warned about again after the permission answer.
 */
package de.zallarex.video.tv.cast.browser.lg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** Casting a video file from the phone: picker, SEND, permission answer, the /video link and its server. */
public class LocalVideoTest extends AppTest {

    /** A document provider as the picker's source app serves one: a name, a size and the bytes. */
    public static class Videos extends ContentProvider {
        static byte[] data;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Only the display name and size columns, whatever projection is asked for.
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[] {"clip.mp4", data.length});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Every openFile writes a fresh temp copy and opens it read-only; copies are
                // deleted when the JVM exits.
                File f = File.createTempFile("clip", ".mp4");
                f.deleteOnExit();
                Files.write(f.toPath(), data);
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so the IOException is wrapped in
                // one.
                throw new FileNotFoundException(e.toString());
            }
        }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Its authority matches the one the provider is registered under in phoneWithNetworkAndAClip.
     */
    static final Uri CLIP = Uri.parse("content://h13.videos/clip.mp4");

    @Before
    public void phoneWithNetworkAndAClip() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties lp = new LinkProperties();
        try {
            lp.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.1"), 8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
        Videos.data = new byte[70000];
        // i * 7 wraps into a byte, e.g. i = 37 gives 259, stored as 3, so a reordered or cut-off
        // copy fails assertArrayEquals.
        for (int i = 0; i < Videos.data.length; i++) Videos.data[i] = (byte) (i * 7);
        Robolectric.setupContentProvider(Videos.class, "h13.videos");
    }

    private void clipCodec(String mime) {
        // One 320x240 track with the given codec and no samples, tied to the data source built
        // from CLIP.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), CLIP, null),
                MediaFormat.createVideoFormat(mime, 320, 240), new byte[0]);
    }

    /** The TV's receiver has polled and the user owns the upgrade (the test's own purchase report). */
    private void tvPolledAndPaid() throws IOException {
        get("http://127.0.0.1:49080/videoList.xml", null);
        // ITEM_ALREADY_OWNED with a null purchase list marks the upgrade as owned.
        activity.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
    }

    static void idle(int seconds) {
        // Advances the main looper clock by whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** How many dialogs with this title are showing. */
    private int showing(int title) {
        int n = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog
                    && activity.getString(title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) n++;
        }
        return n;
    }

    @Test
    public void pickedVideoIsCastAsTheVideoLinkAndStreamed() throws Exception {
        clipCodec("video/avc");
        start(null);
        tvPolledAndPaid();

        shadowOf(activity).clickMenuItem(R.id.browser_open_videos);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        // The picker covers the app; its answer arrives before the app resumes (the deferred path).
        controller.pause().stop();
        // The result is delivered while the activity is stopped.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(CLIP));
        controller.restart().resume();
        // Handling the clip leaves cast marked available.
        assertTrue(MainActivity.isCastAvailable());
        idle(1);

        String xml = MainActivity.getPrefs(activity).getString("xft", "");
        // Group 1 captures the port of the local link, which ends in /video? followed by digits.
        Matcher m = Pattern.compile("<link><!\\[CDATA\\[http://127\\.0\\.0\\.1:(\\d+)/video\\?\\d+]]></link>").matcher(xml);
        assertTrue(xml, m.find());
        assertTrue(xml, xml.contains("clip.mp4"));

        // The server is asked for /video without the numeric query.
        HttpURLConnection c = (HttpURLConnection) new java.net.URL("http://127.0.0.1:" + m.group(1) + "/video").openConnection();
        c.setReadTimeout(5000);
        assertEquals(200, c.getResponseCode());
        assertEquals("video/*", c.getContentType());
        assertEquals(Videos.data.length, c.getContentLengthLong());
        assertArrayEquals(Videos.data, c.getInputStream().readAllBytes());
    }

    @Test
    public void localVideosItemShowsTheSetupErrorWithoutTheVideoServer() {
        start(null);
        // With the video server stopped, the menu item opens no picker and shows the setup-error
        // dialog once.
        activity.stopVideoServer();
        shadowOf(activity).clickMenuItem(R.id.browser_open_videos);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, showing(R.string.cast_local_videos_server_setup_error_title));
    }

    @Test
    public void sharedNonH264VideoWarnsAndThePermissionAnswerHandlesItAgain() {
        clipCodec("video/hevc");
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, CLIP);
        // The URI travels both as EXTRA_STREAM and in the ClipData.
        send.setClipData(ClipData.newRawUri(null, CLIP));
        start(send);
        // Nine seconds of looper time let the shared clip be handled and the codec warning appear.
        idle(9);
        assertEquals(1, showing(R.string.cast_local_videos_codec_not_h264_title));

        // Request code 29 with result 0, which is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(29, new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, new int[] {0});
        idle(4);
        // The first warning is still showing, so handling the clip again makes the count 2.
        assertEquals(2, showing(R.string.cast_local_videos_codec_not_h264_title));
    }
}
