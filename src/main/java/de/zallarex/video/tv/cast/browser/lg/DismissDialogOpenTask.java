/*
 * Closes the activity's loading dialog when possible, then, instead of casting, passes the
 * callback's url and the activity's current hlsStreamVariants to showItemsOnUiThread so that a
 * quality can be chosen.
 */
package de.zallarex.video.tv.cast.browser.lg;

class DismissDialogOpenTask
        implements Runnable {

    final PlaylistCallback callback;

    DismissDialogOpenTask(PlaylistCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

        // Dismiss dialog
        if (MainActivity.getLoadingDialog(callback.mainActivity) != null && MainActivity.getLoadingDialog(callback.mainActivity).isShowing() && !callback.mainActivity.isFinishing() && !callback.mainActivity.isDestroyed()) {
            // Dismissal requires a non-null dialog that is showing and an activity that is neither
            // finishing nor destroyed.
            MainActivity.getLoadingDialog(callback.mainActivity).dismiss();
        }
        // Open with the selected quality
        callback.mainActivity.showItemsOnUiThread(
            callback.url,
            callback.mainActivity.hlsStreamVariants);
    }
}
