/*
 * Caches row views for getView; ChapterAdapter fills icon, title and actionButton and leaves the
 * other fields unset.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ChapterViewHolder {
    ImageView icon;
    TextView title;
    Button actionButton;
    ImageView coverImage;
    TextView nameText;
    TextView descText;
    TextView countText;
}
