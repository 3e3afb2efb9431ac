package cc.bridetec.kuqi.cjsge.network;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cc.bridetec.kuqi.cjsge.db.DatabaseHelper;
import cc.bridetec.kuqi.cjsge.download.DownloadStore;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.model.Chapter;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;
import cc.bridetec.kuqi.cjsge.model.ResultInfo;
import cc.bridetec.kuqi.cjsge.storage.DirType;
import cc.bridetec.kuqi.cjsge.store.ChapterStore;
import cc.bridetec.kuqi.cjsge.util.AppConfig;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The listener's own book lists (favourites and listening history), the skip-intro time per book,
 * a book's chapter list, and the start of downloads.
 */
public class PlayHistoryStore {

    public static boolean isFavorite(BookModel book) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.db(), "favorites", "id = ?", new String[] {String.valueOf(book.id)}) > 0;
    }

    public static void addFavorite(BookModel book) {
        DatabaseHelper.db().insertWithOnConflict("favorites", null, DatabaseHelper.bookValues(book), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void removeFavorite(int bookId) {
        DatabaseHelper.db().delete("favorites", "id = ?", new String[] {String.valueOf(bookId)});
    }

    /** Newest first, each with the chapter last played when the book has a play record. */
    public static List<BookRecord> getFavorites() {
        return books("favorites");
    }

    /** Moves the book to the top of the listening history. */
    public static void addHistory(BookModel book) {
        DatabaseHelper.db().insertWithOnConflict("history", null, DatabaseHelper.bookValues(book), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Most recently played first, each with the chapter last played. */
    public static List<BookRecord> getHistory() {
        return books("history");
    }

    private static List<BookRecord> books(String table) {
        return DatabaseHelper.books(DatabaseHelper.db().rawQuery("SELECT b.*, r.idx, r.rid FROM " + table
                + " b LEFT JOIN records r ON r.book_id = b.id ORDER BY b.updated DESC, b.rowid DESC", null));
    }

    /** The books that the push check compares: the listening history. */
    public static void load(ListResultCallback callback, boolean fromServer) {
        callback.onResult(getHistory());
    }

    public static long getSkipHeadMs(int bookId) {
        return PrefUtil.getLong("skip_head_" + bookId, 0L);
    }

    public static void setSkipHead(int bookId, long ms) {
        PrefUtil.putLong("skip_head_" + bookId, ms);
    }

    public static void clearSkipHead(int bookId) {
        PrefUtil.remove("skip_head_" + bookId);
    }

    /** The book's chapters, on a new thread; the callback runs there, with null on failure. */
    public static void loadChapters(final BookModel book, final ListDataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onData(fetchChapters(book));
            }
        }).start();
    }

    /**
     * The book's chapters on the calling thread: a local book's files, else the list saved by the
     * last fetch, fetched when there is none. Each has its download state.
     */
    public static List loadChapters(BookModel book) {
        if (book.type == 3) {
            return ChapterStore.getInstance().getChapters(book);
        }
        List chapters = parseChapters(book, new File(AppConfig.getDirManager().getDirPath(DirType.XML), chapterFile(book) + ".xml"));
        return chapters != null ? chapters : fetchChapters(book);
    }

    private static List fetchChapters(BookModel book) {
        if (book.type == 3) {
            return ChapterStore.getInstance().getChapters(book);
        }
        ResultInfo result = new HttpResponseService().getSubList(book.id, "", chapterFile(book), "chapter");
        return result == null || result.code != 0 || result.file == null ? null : parseChapters(book, result.file);
    }

    private static String chapterFile(BookModel book) {
        return "chapters_" + book.id;
    }

    /** The chapter elements of a saved reply, or null when the file is missing or unreadable. */
    static List<Chapter> parseChapters(BookModel book, File file) {
        List<Map<String, String>> rows = file.exists() ? HttpResponseService.parseXml(file, "chapter") : null;
        if (rows == null) {
            return null;
        }
        List<Chapter> chapters = new ArrayList<Chapter>();
        for (Map<String, String> row : rows) {
            Chapter chapter = new Chapter();
            chapter.rid = Integer.parseInt(row.get("rid"));
            chapter.name = row.get("name");
            chapter.duration = Integer.parseInt(row.get("duration"));
            chapter.tid = book.id;
            chapter.bookId = book.id;
            DownloadTask task = DownloadStore.getInstance().getTask(chapter.rid);
            chapter.downloadState = task == null ? -1 : task.status;
            chapters.add(chapter);
        }
        return chapters;
    }

    /**
     * Adds a waiting download task for each of the chapters, or for the one chapter when the list
     * is null, under the book's album; chapters that have a task keep it. Then calls back.
     */
    public static void startDownload(List chapters, Chapter chapter, BookModel book, CompletionCallback callback) {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        for (Object item : chapters != null ? chapters : java.util.Collections.singletonList(chapter)) {
            Chapter c = (Chapter) item;
            if (DownloadStore.getInstance().getTask(c.rid) == null) {
                DownloadTask task = new DownloadTask();
                task.rid = c.rid;
                task.tid = book.id;
                task.name = c.name;
                task.albumName = book.name;
                task.type = book.type;
                tasks.add(task);
            }
        }
        callback.onComplete(DownloadStore.getInstance().saveTasks(tasks));
    }
}
