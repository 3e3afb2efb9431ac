package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.network.ListDataCallback;

import java.util.List;

/**
 * Takes the book detail's loaded chapters and tells the presenter's handler (134217729), or that
 * loading failed.
 */
class DetailCallback implements ListDataCallback {
    final BookListPresenter presenter;

    DetailCallback(BookListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onData(List data) {
        if (data == null) {
            presenter.handler.sendEmptyMessage(BaseListFragment.LIST_FAILED);
            return;
        }
        presenter.items = data;
        presenter.handler.sendEmptyMessage(134217729);
    }
}
