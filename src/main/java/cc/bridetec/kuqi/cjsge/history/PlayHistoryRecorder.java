package cc.bridetec.kuqi.cjsge.history;

import android.content.Context;
import android.content.Intent;

import cc.bridetec.kuqi.cjsge.data.PlayRecordStore;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.model.Chapter;
import cc.bridetec.kuqi.cjsge.model.DownloadSource;
import cc.bridetec.kuqi.cjsge.network.PlayHistoryStore;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

import java.util.List;

/**
 * Starts playing a book: loads it and its chapters into PlaybackState, records it in the
 * listening history and the play records, and sends the broadcast that the play service plays on.
 */
public class PlayHistoryRecorder {

    /** Plays the chapter at index. */
    public static void record(BookModel book, int index, Context context, DownloadSource source) {
        record(book, index, 0, context, source);
    }

    /** Plays the chapter at index, or with a negative index the chapter rid (else the first). */
    public static void record(BookModel book, int index, int rid, Context context, DownloadSource source) {
        // A play record's name is its chapter's; its title is the book's.
        if (book instanceof BookRecord && ((BookRecord) book).title != null) {
            book.name = ((BookRecord) book).title;
        }
        List chapters = PlayHistoryStore.loadChapters(book);
        if (chapters == null || chapters.isEmpty()) {
            ToastUtil.show("暂时无法加载此书回");
            return;
        }
        if (index < 0 || index >= chapters.size()) {
            index = 0;
            for (int i = 0; i < chapters.size(); i++) {
                if (((Chapter) chapters.get(i)).rid == rid) {
                    index = i;
                }
            }
        }
        Chapter chapter = (Chapter) chapters.get(index);
        BookRecord record = PlayRecordStore.getInstance().find(chapter.rid);
        if (record == null) {
            record = new BookRecord();
            record.rid = chapter.rid;
        }
        record.id = book.id;
        record.bookId = book.id;
        record.index = index;
        record.type = book.type;
        record.name = book.name;
        record.title = book.name;
        record.count = chapters.size();
        record.totalCount = chapters.size();
        record.coverUrl = book.coverUrl;
        record.imgUrl = book.coverUrl;
        record.summary = book.description;
        record.path = book.path;
        PlayRecordStore.getInstance().save(record);
        PlayHistoryStore.addHistory(book);
        PlaybackState.loadBook(record);
        PlaybackState.mChapterList = chapters;
        AnalyticsLogger.logEventWithValue("PlaySource", source.name);
        context.sendBroadcast(new Intent("kw.mingxi.play"));
    }
}
