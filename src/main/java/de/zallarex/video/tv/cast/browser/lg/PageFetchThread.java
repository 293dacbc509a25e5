/*
 * Gives PageFetchTask a looper thread of its own: run prepares a looper, schedules the fetch 500
 * ms later, then blocks in the loop until PageFetchTask quits it.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

class PageFetchThread extends Thread {

    /**
     * Assigned only inside run, so it is null until the thread starts; PageFetchTask uses it to
     * quit the loop.
     */
    public Handler handler;
    final MainActivity mainActivity;
    final String       url;
    final Map          headers;
    final boolean      updateUi;

    PageFetchThread(MainActivity mainActivity, String url, Map headers, boolean updateUi) {

        this.mainActivity = mainActivity;
        this.url          = url;
        this.headers      = headers;
        this.updateUi     = updateUi;
    }

    @Override
    public void run() {

        Looper.prepare();

        // Create async handler
        handler = new Handler();
        handler.postDelayed(
            new PageFetchTask(this),
            500);

        Looper.loop();
    }
}
