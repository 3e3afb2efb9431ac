package cc.bridetec.kuqi.cjsge.chapterlist;

import android.widget.TextView;

/**
 * Holds the four text views of a recent-list row, stored as the row view's tag.
 */
class RecentViewHolder {
    TextView indexView;
    TextView nameView;
    TextView countView;
    TextView pathView;
}
