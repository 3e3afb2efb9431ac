package cc.bridetec.kuqi.cjsge.chapterlist;

import java.util.List;

import cc.bridetec.kuqi.cjsge.network.ListDataCallback;

class ChapterLoadCallback implements ListDataCallback {

    final ChapterAdapter owner;

    ChapterLoadCallback(ChapterAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onData(List list) {
        // Stored before showList so the handler and getCount see the new rows.
        owner.chapters = list;
        owner.showList(list, owner.handler);
    }
}
