package de.zallarex.video.tv.cast.browser.lg;

import android.content.DialogInterface;

class QualityClickListener implements DialogInterface.OnClickListener {
        final QualityDialog dialog;

        QualityClickListener(QualityDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Row indexes follow QualityDialog's list. Index 1 casts the playlist URL as is. Index 2
         * first turns on expert mode, then casts that same URL. Index 3 and up pick streams[which
         * - 3].
         */
        public void onClick(DialogInterface dialogInterface, int which) {
            if (which == 2) {
                MainActivity.setExpertMode(this.dialog.activity, true);
            }
            if (which == 1 || which == 2) {
                MainActivity.callStartPlayback(this.dialog.activity, this.dialog.url, true, false);
            } else {
                MainActivity.callStartPlayback(this.dialog.activity, ((MainActivity.StreamVariant) this.dialog.streams.get(which - 3)).getUrl(), true, false);
            }
        }
    }
