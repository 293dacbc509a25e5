package de.zallarex.video.tv.cast.browser.lg;

import android.content.Intent;
import android.os.Handler;

class IntentHandlerTask
        implements Runnable {

    final MainActivity mainActivity;
    final Intent       intent;

    IntentHandlerTask(MainActivity mainActivity,
                      Intent       intent) {

        this.mainActivity = mainActivity;
        this.intent       = intent;
    }

    @Override
    public void run() {

        // Handle the intent now
        if (!MainActivity.backgroundStartRestricted) {
            mainActivity.handleIncomingVideo(intent);
        }
        // Otherwise handle it after a short delay
        else {
            // The Handler binds to the calling thread's Looper, so this task must run on a thread
            // that has one.
            Handler handler = new Handler();
            // Retries only once after 500 ms, and the delayed run does not check backgroundStartRestricted again.
            handler.postDelayed(
                new DelayedIntentHandlerTask(this),
                500);
        }
    }
}
