package de.zallarex.video.tv.cast.browser.lg;

/**
 * Can run on any thread; it forwards both flags unchanged to resetControls on the UI thread.
 */
class DeferredUiTask
        implements Runnable {

    final MainActivity mainActivity;
    final boolean      firstFlag;
    final boolean      secondFlag;

    DeferredUiTask(MainActivity mainActivity,
                   boolean firstFlag,
                   boolean secondFlag) {

        this.mainActivity = mainActivity;
        this.firstFlag    = firstFlag;
        this.secondFlag   = secondFlag;
    }

    @Override
    public void run() {

        // Run on UI
        mainActivity.runOnUiThread(new DeferredUiRunTask(this));
    }
}
