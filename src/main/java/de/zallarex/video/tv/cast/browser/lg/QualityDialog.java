/*
 * Builds and shows the HLS quality picker, then dismisses the activity's progress dialog. The list
 * has a message row at index 0 and a row at index 1 that casts the playlist url unchanged. The
 * wording of both depends on whether more than one stream exists. An expert row at index 2 is
 * added only when Play Services is available. A resolution row for each stream follows only when
 * there are at least two streams. QualityAdapter draws the rows, and QualityClickListener maps a
 * tapped index back to url or to a streams entry using expertRow.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ListAdapter;

import java.util.ArrayList;

import app.netstatus.AppStatus;

class QualityDialog implements Runnable {
        final MainActivity activity;
        final ArrayList streams;
        final String url;
        /**
         * expertRow is false until run adds the expert row, and run sets it before the dialog is
         * shown, so the click listener sees the final value.
         */
        boolean expertRow;

        class DismissClickListener implements DialogInterface.OnClickListener {
            DismissClickListener() {
            }

            public void onClick(DialogInterface dialogInterface, int which) {
                // The cancel button only closes the dialog, so no playback starts.
                dialogInterface.dismiss();
            }
        }

        class IgnoreCancelListener implements DialogInterface.OnCancelListener {
            IgnoreCancelListener() {
            }

            /**
             * Back or outside-touch cancellation closes the dialog with no further action.
             */
            public void onCancel(DialogInterface dialogInterface) {
            }
        }

        QualityDialog(MainActivity activity, ArrayList streams, String url) {
            this.activity = activity;
            this.streams = streams;
            this.url = url;
        }

        public void run() {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                ArrayList choices = new ArrayList();
                // With null, empty or single-entry streams, no resolution rows are added, so the
                // list holds only the message row, the standard row and possibly the expert row.
                if (this.streams == null || this.streams.size() <= 1) {
                    builder.setTitle(this.activity.getResources().getString(R.string.cast_hls_quality_picker_sub_title));
                    choices.add(this.activity.getResources().getString(R.string.cast_hls_quality_picker_sub_msg));
                    choices.add(this.activity.getResources().getString(R.string.cast_hls_quality_picker_sub_standard));
                } else {
                    builder.setTitle(this.activity.getResources().getString(R.string.cast_hls_quality_picker_master_title));
                    choices.add(this.activity.getResources().getString(R.string.cast_hls_quality_picker_master_msg));
                    choices.add(this.activity.getResources().getString(R.string.cast_hls_quality_picker_master_adaptive_quality));
                }
                // The expert row is added only when Play Services is available. It sits at index
                // 2, and expertRow tells QualityClickListener so.
                if (AppStatus.isGooglePlayServicesAvailable2(MainActivity.instance)) {
                    choices.add(this.activity.getResources().getString(R.string.cast_hls_quality_picker_expert1));
                    this.expertRow = true;
                }
                // Resolutions are appended in the order of streams, so row 3 + i (2 + i without
                // the expert row) corresponds to streams[i].
                if (this.streams != null && this.streams.size() > 1) {
                    for (int i = 0; i < this.streams.size(); i++) {
                        choices.add(((MainActivity.StreamVariant) this.streams.get(i)).getResolution());
                    }
                }
                // The same choices list is passed both as the adapter's items and as the text
                // source used by getView.
                ListAdapter qualityAdapter = new QualityAdapter(this, MainActivity.instance, R.layout.select_dialog_item_cast, choices, choices);
                builder.setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DismissClickListener());
                builder.setAdapter(qualityAdapter, new QualityClickListener(this));
                builder.setCancelable(true);
                builder.setOnCancelListener(new IgnoreCancelListener());
                builder.create().show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
            }
            // The progress dialog is dismissed only while it is showing and the activity is
            // neither finishing nor destroyed.
            if (MainActivity.getProgressDialog(this.activity) != null && MainActivity.getProgressDialog(this.activity).isShowing() && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
                MainActivity.getProgressDialog(this.activity).dismiss();
            }
        }
    }
