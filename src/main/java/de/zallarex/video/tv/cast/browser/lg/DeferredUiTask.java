package de.zallarex.video.tv.cast.browser.lg;

/**
 * Can run on any thread; it forwards both flags unchanged to resetControls on the UI thread.
 */
class DeferredUiTask
        implements Runnable {

    final MainActivity mainActivity;
    final boolean      fromLocalVideo;
    final boolean      forceFullscreen;

    DeferredUiTask(MainActivity mainActivity,
                   boolean fromLocalVideo,
                   boolean forceFullscreen) {

        this.mainActivity = mainActivity;
        this.fromLocalVideo = fromLocalVideo;
        this.forceFullscreen = forceFullscreen;
    }

    @Override
    public void run() {

        // Run on UI
        mainActivity.runOnUiThread(new DeferredUiRunTask(this));
    }
}
