/*
 * Posted by IntentHandlerTask with a delay; it passes the stored intent to handleIncomingVideo
 * without any further checks.
 */
package de.zallarex.video.tv.cast.browser.lg;

class DelayedIntentHandlerTask
        implements Runnable {

    final IntentHandlerTask task;

    DelayedIntentHandlerTask(IntentHandlerTask task) {
        this.task = task;
    }

    @Override
    public void run() {

        // Process delayed
        task.mainActivity.handleIncomingVideo(task.intent);
    }
}
