package de.zallarex.video.tv.cast.browser.lg;

/**
 * Second attempt for an intent, which handles it even if the activity is still busy.
 */
class DelayedIntentHandlerTask
        implements Runnable {

    final IntentHandlerTask localTask;

    DelayedIntentHandlerTask(IntentHandlerTask localTask) {
        this.localTask = localTask;
    }

    @Override
    public void run() {

        // Process delayed
        localTask.mainActivity.handleIncomingVideo(localTask.intent);
    }
}
