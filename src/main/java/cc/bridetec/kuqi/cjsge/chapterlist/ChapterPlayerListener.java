/*
 * Reloads a ChapterAdapter's list when the player reports a position or status change whose
 * resource id equals the shown book's id. Events for other books, or when the adapter has no book,
 * are ignored. ChapterHandler creates and registers it once chapters have loaded.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.PlayEventListener;

/**
 * Only position and status events act. The other callbacks do nothing.
 */
class ChapterPlayerListener implements PlayEventListener {

    final ChapterAdapter owner;

    ChapterPlayerListener(ChapterAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onPlayStateChanged(boolean state) {

    }

    @Override
    public void onPositionChanged(boolean state, int resId) {
        if (owner.book != null && owner.book.id == resId) {
            owner.refreshList();
        }
    }

    @Override
    public void onStatusChanged(boolean state, int resId, int errorType, int errorCode) {
        if (owner.book != null && owner.book.id == resId) {
            owner.refreshList();
        }
    }

    @Override
    public void onTotalBufferChanged(boolean state, long offset) {

    }

    @Override
    public void onBufferChanged(boolean state, long size) {

    }

    @Override
    public void onDurationChanged(boolean state, long progress) {

    }

    @Override
    public void onCurrentPositionChanged(boolean state, long value) {

    }
}
