/*
 * Closes the activity's loading dialog when that is possible, then starts playback of the
 * PlaylistCallback's url with flags true, false; casting happens whether or not a dialog was
 * closed.
 */
package de.zallarex.video.tv.cast.browser.lg;

class DismissDialogCastOnEmptyResponseTask
        implements Runnable {

    final PlaylistCallback callback;

    DismissDialogCastOnEmptyResponseTask(PlaylistCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

        // Dismiss the dialog and cast
        if (MainActivity.getLoadingDialog(callback.mainActivity) != null && MainActivity.getLoadingDialog(callback.mainActivity).isShowing() && !callback.mainActivity.isFinishing() && !callback.mainActivity.isDestroyed()) {
            // Reached only if the dialog exists and is showing and the activity is neither
            // finishing nor destroyed.
            MainActivity.getLoadingDialog(callback.mainActivity).dismiss();
        }
        // Runs even when the guard above skipped the dismissal.
        MainActivity.callStartPlayback(
            callback.mainActivity,
            callback.url,
            true,
            false);
    }
}
