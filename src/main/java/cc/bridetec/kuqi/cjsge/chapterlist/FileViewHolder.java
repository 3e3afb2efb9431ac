package cc.bridetec.kuqi.cjsge.chapterlist;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Holds a browser row's name label and checkbox, stored as the row view's tag.
 */
class FileViewHolder {
    TextView nameView;
    CheckBox selectBox;
}
