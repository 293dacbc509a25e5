/*
 * Handles the CastDialogTask cast-now button: it leaves fullscreen first, then starts playback of
 * the dialog's castUrl with both flags false, unlike the true, false that the playlist tasks pass.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.content.DialogInterface;

class CastDialogCastNowListener implements DialogInterface.OnClickListener {

    final CastDialogTask task;

    CastDialogCastNowListener(CastDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int           which) {

        // Hide full screen
        MainActivity.setFullscreen(
            task.mainActivity,
            false);

        // Invoke Media Cast
        MainActivity.callStartPlayback(
            task.mainActivity,
            task.castUrl,
            false,
            false);
    }
}
