package de.zallarex.video.tv.cast.browser.lg;

/**
 * Posted to the UI thread by DeferredUiTask; the flags are passed through exactly as given.
 */
class DeferredUiRunTask
        implements Runnable {

    final DeferredUiTask task;

    DeferredUiRunTask(DeferredUiTask task) {
        this.task = task;
    }

    @Override
    public void run() {

        // Apply the UI state on the UI thread
        task.mainActivity.resetControls(
            task.fromLocalVideo,
            task.forceFullscreen);
    }
}
