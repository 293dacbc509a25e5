/*
 * Handles the CastDialogTask copy-link button by leaving fullscreen and giving the dialog's
 * castUrl to MainActivity.copyVideoLink; nothing is cast or loaded.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.content.DialogInterface;

class CastDialogCopyLinkListener implements DialogInterface.OnClickListener {

    final CastDialogTask task;

    CastDialogCopyLinkListener(CastDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int           which) {

        // Hide full screen
        MainActivity.setFullscreen(
            task.mainActivity,
            false);

        // Copy link
        task.mainActivity.copyVideoLink(task.castUrl);
    }
}
