package cc.bridetec.kuqi.cjsge.chapterlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * One of the book detail's chapter views, by mode (the presenter's tab numbers): 2 the full list,
 * 3 the paged list (kind 1, a download row a chapter) or grid (kind 2, a number a chapter), 4 the
 * paged-download grid (a cell a page of ten).
 */
class EpisodeAdapter extends BaseAdapter {
    final BookListPresenter presenter;
    private final int mode;

    EpisodeAdapter(BookListPresenter presenter, int mode) {
        this.presenter = presenter;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        int size = presenter.items == null ? 0 : presenter.items.size();
        if (mode != 4) {
            return size;
        }
        presenter.hasMore = size % 10 != 0;
        return size / 10 + (presenter.hasMore ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return mode == 4 ? null : presenter.getChapter(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (mode == 2) {
            return presenter.getChapterView(position, view);
        }
        if (mode == 4) {
            return presenter.getRangeView(position, view);
        }
        return presenter.book.kind == 1 ? presenter.getDownloadView(position, view) : presenter.getNumberView(position, view);
    }
}
