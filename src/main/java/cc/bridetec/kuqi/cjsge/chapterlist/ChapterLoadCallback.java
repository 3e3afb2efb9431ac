package cc.bridetec.kuqi.cjsge.chapterlist;

import java.util.List;

import cc.bridetec.kuqi.cjsge.network.ListDataCallback;

class ChapterLoadCallback implements ListDataCallback {

    final ChapterAdapter owner;
    /** The book grid whose books load, when this loads no chapters. */
    final ChapterListPresenter grid;

    ChapterLoadCallback(ChapterAdapter adapter) {
        owner = adapter;
        grid = null;
    }

    ChapterLoadCallback(ChapterListPresenter grid) {
        owner = null;
        this.grid = grid;
    }

    @Override
    public void onData(final List list) {
        // The grid takes its rows on the main thread, where it draws them.
        if (grid != null) {
            grid.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    grid.bookList = list;
                    grid.showList(list, grid.handler);
                }
            });
            return;
        }
        // Stored before showList so the handler and getCount see the new rows.
        owner.chapters = list;
        owner.showList(list, owner.handler);
    }
}
