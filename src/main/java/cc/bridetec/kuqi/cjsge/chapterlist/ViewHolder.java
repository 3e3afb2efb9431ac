package cc.bridetec.kuqi.cjsge.chapterlist;

import android.widget.RadioButton;
import android.widget.TextView;

/**
 * A row of the save-folder browser.
 */
class ViewHolder {
    TextView title;
    RadioButton radioButton;
}
