package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.network.ListDataCallback;

import java.util.List;

/**
 * Takes the book detail's loaded chapters and tells the presenter's handler (134217729), or that
 * loading failed. The play button's load (the one-argument form) then starts playback.
 */
class DetailCallback implements ListDataCallback {
    final BookListPresenter presenter;
    private final boolean play;

    DetailCallback(BookListPresenter presenter) {
        this(presenter, true);
    }

    DetailCallback(BookListPresenter presenter, boolean play) {
        this.presenter = presenter;
        this.play = play;
    }

    @Override
    public void onData(List data) {
        if (data == null) {
            presenter.handler.sendEmptyMessage(BaseListFragment.LIST_FAILED);
            return;
        }
        presenter.items = data;
        presenter.handler.sendEmptyMessage(134217729);
        if (play) {
            presenter.handler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.startPlaybackAndShow();
                }
            });
        }
    }
}
