package cc.bridetec.kuqi.cjsge.chapterlist;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A row or cell of the book detail's chapter views.
 */
class ChapterItemHolder {
    final BookListPresenter presenter;
    TextView title;
    TextView subtitle;
    ImageView icon;
    Button numberButton;
    RelativeLayout container;

    ChapterItemHolder(BookListPresenter presenter) {
        this.presenter = presenter;
    }
}
