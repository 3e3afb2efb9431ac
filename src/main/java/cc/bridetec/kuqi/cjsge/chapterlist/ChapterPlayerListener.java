package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.DownloadListener;

/**
 * Only count and range events act. The other callbacks do nothing.
 */
class ChapterPlayerListener implements DownloadListener {

    final ChapterAdapter owner;

    ChapterPlayerListener(ChapterAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onDownloadState(boolean state) {

    }

    @Override
    public void onDownloadCount(boolean state, int resId) {
        // Reloads chapters only when the event's id matches this book. A null book ignores every
        // event.
        if (owner.book != null && owner.book.id == resId) {
            owner.refreshList();
        }
    }

    @Override
    public void onDownloadRange(boolean state, int resId, int start, int end) {
        if (owner.book != null && owner.book.id == resId) {
            owner.refreshList();
        }
    }

    @Override
    public void onDownloadOffset(boolean state, long offset) {

    }

    @Override
    public void onDownloadSize(boolean state, long size) {

    }

    @Override
    public void onDownloadProgress(boolean state, long progress) {

    }

    @Override
    public void onDownloadDone(boolean state, long value) {

    }
}
