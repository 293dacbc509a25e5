/*
 * Starts the main activity, optionally with a VIEW intent built from the start.url property, then
 * checks that the local server on port 49080 answers for videoList.xml with status 200, a wildcard
 * CORS header and an EMPTY command. It also checks which URL the web view loaded last. It then
 * prints what the screen shows, renders the window to a PNG, and keeps the main looper running for
 * start.seconds.
 */
package de.zallarex.video.tv.cast.browser.lg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: MainActivity opens as Android opens it. Also the README's start command: with -Dstart.url it opens
 * that URL as an incoming VIEW intent, it prints what the screen shows, writes target/screen.png and, with
 * -Dstart.seconds, keeps the app serving for that long.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startServesTheCommandXmlAndLoadsTheHomepage() throws Exception {
        String url = System.getProperty("start.url");
        // Without start.url, null is passed to start, and the expected URL below becomes the
        // homepage URL instead.
        start(url == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        HttpURLConnection c = get("http://127.0.0.1:49080/videoList.xml", null);
        assertEquals(200, c.getResponseCode());
        assertEquals("*", c.getHeaderField("Access-Control-Allow-Origin"));
        // body is the failure message, so a failed check shows what the server returned.
        assertTrue(body, body.contains("<command>EMPTY</command>"));
        String loaded = shadowOf(activity.webView).getLastLoadedUrl();
        assertEquals(url == null ? activity.buildHomepageUrl() : url, loaded);

        System.out.println("toolbar: " + activity.getSupportActionBar().getTitle());
        System.out.println("address bar: " + MainActivity.urlInput.getText());
        System.out.println("web view: " + loaded);
        System.out.println("status line: " + MainActivity.getCastLabel(activity).getText());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs that were dismissed, so only those still showing
            // are printed.
            if (d.isShowing() && d instanceof AlertDialog) {
                System.out.println("dialog: " + shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage());
            }
        }
        System.out.println("TV server: http://127.0.0.1:49080/videoList.xml");
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, so a root that was never laid out (width 0) gives a
        // 1×1 bitmap.
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // target must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        // With the default 0, until equals now and the loop is skipped; with 30, it runs for about
        // 30000 ms.
        long until = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 0);
        while (System.currentTimeMillis() < until) {
            // Runs the tasks queued on the main looper, so posted work is still handled while
            // waiting.
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }
}
