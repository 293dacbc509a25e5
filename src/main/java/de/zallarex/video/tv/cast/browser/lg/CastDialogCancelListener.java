/*
 * Leaves fullscreen when the CastDialogTask prompt is cancelled by back or an outside tap; nothing
 * is cast, copied or loaded.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.content.DialogInterface;

class CastDialogCancelListener implements DialogInterface.OnCancelListener {

    final CastDialogTask task;

    CastDialogCancelListener(CastDialogTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Hide full screen
        MainActivity.setFullscreen(
            task.mainActivity,
            false);
    }
}
