package de.zallarex.video.tv.cast.browser.lg;

import android.content.DialogInterface;

class QualityClickListener implements DialogInterface.OnClickListener {
        final QualityDialog dialog;

        QualityClickListener(QualityDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Row indexes follow QualityDialog's list. Index 1 casts the playlist URL as is. With the
         * expert row, index 2 first turns on expert mode, then casts that same URL, and index 3
         * and up pick streams[which - 3]; without it, index 2 and up pick streams[which - 2].
         */
        public void onClick(DialogInterface dialogInterface, int which) {
            int firstStream = this.dialog.expertRow ? 3 : 2;
            if (which == 2 && this.dialog.expertRow) {
                MainActivity.setExpertMode(this.dialog.activity, true);
            }
            if (which == 1 || (which == 2 && this.dialog.expertRow)) {
                MainActivity.callStartPlayback(this.dialog.activity, this.dialog.url, true, false);
            } else {
                MainActivity.callStartPlayback(this.dialog.activity, ((MainActivity.StreamVariant) this.dialog.streams.get(which - firstStream)).getUrl(), true, false);
            }
        }
    }
