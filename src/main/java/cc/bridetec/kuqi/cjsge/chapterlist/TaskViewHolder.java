/*
 * Caches the number, name and task-count views of a download row.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.widget.TextView;

class TaskViewHolder {
    TextView indexText;
    TextView nameText;
    TextView sizeText;
}
