package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.DownloadListener;

/**
 * The book detail's listener for player events: an event about this book redraws the chapter
 * views with the playing one marked.
 */
class PlaybackCallback implements DownloadListener {
    final BookListPresenter presenter;

    PlaybackCallback(BookListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDownloadState(boolean start) {
    }

    @Override
    public void onDownloadCount(boolean online, int bookId) {
        if (presenter.book != null && presenter.book.id == bookId && presenter.items != null) {
            presenter.onDetailLoaded();
        }
    }

    @Override
    public void onDownloadRange(boolean online, int bookId, int max, int interval) {
        onDownloadCount(online, bookId);
    }

    @Override
    public void onDownloadOffset(boolean online, long value) {
    }

    @Override
    public void onDownloadSize(boolean online, long value) {
    }

    @Override
    public void onDownloadProgress(boolean online, long value) {
    }

    @Override
    public void onDownloadDone(boolean online, long value) {
    }
}
