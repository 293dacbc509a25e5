/*
 * Handles the CastDialogTask open-link button: after leaving fullscreen, it loads castUrl as an
 * ordinary page instead of casting it.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.content.DialogInterface;

class CastDialogOpenLinkListener implements DialogInterface.OnClickListener {

    final CastDialogTask task;

    CastDialogOpenLinkListener(CastDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int           which) {

        // Hide full screen
        MainActivity.setFullscreen(
            task.mainActivity,
            false);

        // Load link in the browser
        MainActivity.urlInput.setText(
            task.castUrl);
        // navigate takes its target from the shared urlInput, so the text must be set before this
        // call.
        task.mainActivity.navigate(
            false,
            true,
            false);
    }
}
