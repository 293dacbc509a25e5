/*
 * Draws the rows of QualityDialog's list, taking each row's text from choices by position. Row 0
 * is a header styled with medium text and allowed to wrap. The other rows are single-line choices,
 * middle-ellipsized and colored with the action bar color. Separate view types for the header and
 * the choices stop a recycled view styled for one from being reused for the other. On SDKs below
 * Honeycomb, every row is colored dark blue instead.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class QualityAdapter extends ArrayAdapter {
        final ArrayList choices;
        final QualityDialog dialog;
        /**
         * The holder field is overwritten on each getView call and only refers to the row drawn
         * last.
         */
        ViewHolder holder = null;

        QualityAdapter(QualityDialog dialog, Context context, int resource, List objects, ArrayList choices) {
            super(context, resource, objects);
            this.dialog = dialog;
            this.choices = choices;
        }

        public int getItemViewType(int position) {
            // Position 0 is type 0 and every other position is type 1. This matches the count of 2
            // returned by getViewTypeCount.
            return position == 0 ? 0 : 1;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            LayoutInflater layoutInflater = (LayoutInflater) this.dialog.activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated and tagged with its holder only when there is no recycled
            // view. A recycled view of the same type reuses the holder from its tag.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.select_dialog_item_cast, null);
                this.holder = new ViewHolder();
                this.holder.titleView = view.findViewById(R.id.title);
                view.setTag(this.holder);
            } else {
                this.holder = (ViewHolder) view.getTag();
            }
            this.holder.titleView.setText((CharSequence) this.choices.get(position));
            if (position == 0) {
                if (this.dialog.activity.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    this.holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    this.holder.titleView.setSingleLine(false);
                }
                this.holder.titleView.setOnClickListener(null);
                this.holder.titleView.setTextAppearance(MainActivity.instance, android.R.style.TextAppearance_Medium);
            } else if (this.dialog.activity.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                this.holder.titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                this.holder.titleView.setSingleLine(true);
                this.holder.titleView.setMaxLines(1);
                this.holder.titleView.setTextColor(this.dialog.activity.getResources().getColor(R.color.actionbar));
            }
            // This runs after the branches above, so on older SDKs dark blue overrides the color
            // for both the header and the choice rows.
            if (this.dialog.activity.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
                this.holder.titleView.setTextColor(this.dialog.activity.getResources().getColor(R.color.dark_blue));
            }
            return view;
        }

        public int getViewTypeCount() {
            return 2;
        }

        class ViewHolder {
            public TextView titleView;
        }
    }
