/*
 * Listens for player events on the book detail. Only position and status events act: when one
 * names the shown book and its chapters have loaded, onDetailLoaded redraws the chapter views.
 * Play-state, buffer, duration and playback-time events are ignored.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.PlayEventListener;

/**
 * The book detail's listener for player events: an event about this book redraws the chapter
 * views with the playing one marked.
 */
class PlaybackCallback implements PlayEventListener {
    final BookListPresenter presenter;

    PlaybackCallback(BookListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPlayStateChanged(boolean start) {
    }

    @Override
    public void onPositionChanged(boolean online, int bookId) {
        // Events for other books, or ones arriving before the detail has its book and chapters, do
        // nothing.
        if (presenter.book != null && presenter.book.id == bookId && presenter.items != null) {
            presenter.onDetailLoaded();
        }
    }

    @Override
    public void onStatusChanged(boolean online, int bookId, int errorType, int errorCode) {
        // Status changes go through the same book check.
        onPositionChanged(online, bookId);
    }

    @Override
    public void onTotalBufferChanged(boolean online, long value) {
    }

    @Override
    public void onBufferChanged(boolean online, long value) {
    }

    @Override
    public void onDurationChanged(boolean online, long value) {
    }

    @Override
    public void onCurrentPositionChanged(boolean online, long value) {
    }
}
