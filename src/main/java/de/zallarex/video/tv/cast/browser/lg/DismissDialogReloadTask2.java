package de.zallarex.video.tv.cast.browser.lg;

/**
 * Dismisses the dialog only while it shows and the activity is alive; callback.url is cast either
 * way.
 */
class DismissDialogReloadTask2
        implements Runnable {

    final PlaylistCallback callback;

    DismissDialogReloadTask2(PlaylistCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

        // Dismiss the dialog and cast
        if (MainActivity.getDialog(callback.mainActivity) != null && MainActivity.getDialog(callback.mainActivity).isShowing() && !callback.mainActivity.isFinishing() && !callback.mainActivity.isDestroyed()) {
            MainActivity.getDialog(callback.mainActivity).dismiss();
        }
        MainActivity.castVideo(
            callback.mainActivity,
            callback.url,
            true,
            false);
    }
}
