/*
 * Updates the cast bar for a found URL and then prompts the user. It sets the label text, hides
 * the progress bar, makes a label tap use the home click listener, and stores the embedded player
 * URL as both video URL and title. The prompt's three buttons and its cancel action are handled by
 * separate listener classes, which read mainActivity and castUrl back from this task.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

class CastDialogTask implements Runnable {

    final MainActivity mainActivity;
    final String       castUrl;

    CastDialogTask(MainActivity mainActivity,
                   String castUrl) {

        this.mainActivity = mainActivity;
        this.castUrl      = castUrl;
    }

    @Override
    public void run() {

        // Set the proper video title
        if (mainActivity.currentWebpageUrl != null && (mainActivity.currentWebpageUrl.toLowerCase().contains("youtube.com") || mainActivity.currentWebpageUrl.toLowerCase().contains("caster.example/start"))) {
            // On a matched page the label ends in the stored title; an empty title leaves the
            // label text followed by a trailing space.
            MainActivity.getCastLabel(mainActivity).setText(mainActivity.getResources().getString(R.string.browser_tap_here_to_cast) + " " + (TextUtils.isEmpty(MainActivity.getVideoTitle(mainActivity)) ? "" : MainActivity.getVideoTitle(mainActivity)));
            // Only YouTube pages hide the play/pause button; the other matched page keeps it.
            if (mainActivity.currentWebpageUrl.toLowerCase().contains("youtube.com")) {
                MainActivity.getPlayPauseImageButton(mainActivity).setVisibility(View.GONE);
            }
        } else {
            // Otherwise the label names the embedded player URL, except on a Google video host,
            // which shows the fixed text Embedded Video; a null URL falls through to the else
            // branch.
            if (MainActivity.getEmbeddedPlayerUrl(mainActivity) != null && MainActivity.getEmbeddedPlayerUrl(mainActivity).contains("googlevideo.com")) {
                MainActivity.getCastLabel(mainActivity).setText(mainActivity.getResources().getString(R.string.browser_tap_here_to_cast) + " Embedded Video");
            } else {
                MainActivity.getCastLabel(mainActivity).setText(mainActivity.getResources().getString(R.string.browser_tap_here_to_cast) + " " + MainActivity.getEmbeddedPlayerUrl(mainActivity));
            }
        }

        // Hide the hint view
        MainActivity.getSearchingProgressBar(mainActivity).setVisibility(View.GONE);

        // Cast on tap
        MainActivity.getCastLabel(mainActivity).setOnClickListener(MainActivity.getHomeClickListener(mainActivity));

        MainActivity.setVideoUrl(
            mainActivity,
            MainActivity.getEmbeddedPlayerUrl(mainActivity));

        // The title is replaced by the player URL after the label was built, so the label keeps
        // the earlier title.
        MainActivity.setVideoTitle(
            mainActivity,
            MainActivity.getEmbeddedPlayerUrl(mainActivity));

        // Show alert dialog (cast, copy link, open link)
        try {
            // Uses the static appContext as the dialog context, not mainActivity.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);
            builder.setTitle(mainActivity.getResources().getString(R.string.cast_fullscreen_popup_cast_now_title));
            // The message fills castUrl into the format string; the dialog is made cancelable so
            // that the cancel listener can run.
            builder
                .setMessage(
                    String.format(mainActivity.getResources().getString(R.string.cast_fullscreen_popup_cast_now_msg), castUrl))
                .setCancelable(true)
                .setPositiveButton(
                    mainActivity.getResources().getString(R.string.cast_fullscreen_popup_cast_now),
                    new CastDialogCastNowListener(this))
                .setNegativeButton(
                    mainActivity.getResources().getString(R.string.browser_videolink_copy),
                    new CastDialogCopyLinkListener(this))
                .setNeutralButton(
                    mainActivity.getResources().getString(R.string.cast_fullscreen_popup_open_link),
                    new CastDialogOpenLinkListener(this)).setOnCancelListener(
                        new CastDialogCancelListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            // If show throws, the prompt is dropped, but the label and stored URL set above stay
            // in place.
            Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
        }
    }
}
