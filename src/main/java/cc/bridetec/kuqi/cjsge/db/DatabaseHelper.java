/*
 * Owns the app's single SQLite file and the helpers that map its rows to the model classes. db()
 * hands out the writable database and rebuilds the helper whenever the App instance changes. set
 * updates one column of a row found by rid. taskValues and tasks turn a DownloadTask into a row
 * and back for the tasks and cache tables, which share one column list. bookValues and books do
 * the same for the three book tables.
 */
package cc.bridetec.kuqi.cjsge.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.bridetec.kuqi.cjsge.App;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: download tasks, cache rows, play records, favourites, history and the local
 * books found by scans. Rows map to the model classes here.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * tasks and cache are both created from this list, so a change here alters both tables, and
     * taskValues and tasks must change with it.
     */
    private static final String TASK_COLUMNS = "rid INTEGER PRIMARY KEY, tid INTEGER, name TEXT, album_name TEXT, url TEXT, sig TEXT,"
            + " url_info TEXT, format TEXT, path TEXT, status INTEGER, file_length INTEGER, downloaded_size INTEGER, type INTEGER";
    /**
     * Shared by favorites, history and local_books.
     */
    private static final String BOOK_COLUMNS = "id INTEGER PRIMARY KEY, name TEXT, type INTEGER, kind INTEGER, count INTEGER,"
            + " listeners INTEGER, cover_url TEXT, description TEXT, path TEXT, updated INTEGER";
    private static DatabaseHelper instance;
    /**
     * The App that was current when this helper was built; db() compares it to detect a new App
     * instance.
     */
    private final App app = App.getInstance();

    private DatabaseHelper() {
        // onCreate runs only when kuqi.db does not exist yet.
        super(App.getContext(), "kuqi.db", null, 1);
    }

    /** The database of the running application. */
    public static synchronized SQLiteDatabase db() {
        // A helper built under an earlier App instance is dropped, and a new one is opened on the
        // current context.
        if (instance == null || instance.app != App.getInstance()) {
            instance = new DatabaseHelper();
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // rid is INTEGER PRIMARY KEY, which SQLite makes the rowid, so each of these tables holds
        // at most one row per chapter.
        db.execSQL("CREATE TABLE tasks (" + TASK_COLUMNS + ")");
        db.execSQL("CREATE TABLE cache (" + TASK_COLUMNS + ")");
        db.execSQL("CREATE TABLE records (book_id INTEGER PRIMARY KEY, rid INTEGER, idx INTEGER, position INTEGER, name TEXT,"
                + " title TEXT, section TEXT, summary TEXT, artist TEXT, digest TEXT, img_url TEXT, sig TEXT, total_count INTEGER,"
                + " type INTEGER, updated INTEGER)");
        db.execSQL("CREATE TABLE favorites (" + BOOK_COLUMNS + ")");
        db.execSQL("CREATE TABLE history (" + BOOK_COLUMNS + ")");
        db.execSQL("CREATE TABLE local_books (" + BOOK_COLUMNS + ")");
        db.execSQL("CREATE TABLE local_chapters (rid INTEGER PRIMARY KEY, book_id INTEGER, idx INTEGER, name TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Sets one column of the row rid in table; false when there is no such row. */
    public static boolean set(String table, int rid, String column, Object value) {
        ContentValues v = new ContentValues();
        // The value is stored in its string form, so 1048576L becomes "1048576"; SQLite's INTEGER
        // column affinity turns numeric text back into an integer.
        v.put(column, value == null ? null : String.valueOf(value));
        // update returns the number of rows changed, so 0 means rid had no row and set returns
        // false.
        return db().update(table, v, "rid = ?", new String[] {String.valueOf(rid)}) > 0;
    }

    static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    static long number(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    public static ContentValues taskValues(DownloadTask task) {
        ContentValues v = new ContentValues();
        v.put("rid", task.rid);
        v.put("tid", task.tid);
        v.put("name", task.name);
        v.put("album_name", task.albumName);
        v.put("url", task.url);
        v.put("sig", task.sig);
        v.put("url_info", task.urlInfo);
        v.put("format", task.format);
        v.put("path", task.path);
        v.put("status", task.status);
        v.put("file_length", task.fileLength);
        v.put("downloaded_size", task.downloadedSize);
        v.put("type", task.type);
        return v;
    }

    /** The rows of a query on tasks or cache, closing the cursor. */
    public static List<DownloadTask> tasks(Cursor c) {
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        // moveToNext starts before the first row, so an empty cursor gives an empty list.
        while (c.moveToNext()) {
            DownloadTask t = new DownloadTask();
            t.rid = (int) number(c, "rid");
            t.tid = (int) number(c, "tid");
            t.name = text(c, "name");
            t.albumName = text(c, "album_name");
            t.url = text(c, "url");
            t.sig = text(c, "sig");
            t.urlInfo = text(c, "url_info");
            t.format = text(c, "format");
            t.path = text(c, "path");
            t.status = (int) number(c, "status");
            t.fileLength = number(c, "file_length");
            t.downloadedSize = number(c, "downloaded_size");
            // Computed in long arithmetic: 500 of 2000 bytes gives 100 * 500 / 2000 = 25, and a
            // length of 0 gives 0 instead of a division by zero.
            t.progress = t.fileLength > 0 ? (int) (100 * t.downloadedSize / t.fileLength) : 0;
            t.type = (int) number(c, "type");
            list.add(t);
        }
        c.close();
        return list;
    }

    public static ContentValues bookValues(BookModel book) {
        ContentValues v = new ContentValues();
        v.put("id", book.id);
        v.put("name", book.name);
        v.put("type", book.type);
        v.put("kind", book.kind);
        v.put("count", book.count);
        v.put("listeners", book.listeners);
        v.put("cover_url", book.coverUrl);
        v.put("description", book.description);
        v.put("path", book.path);
        // Each write stamps the current time in updated.
        v.put("updated", System.currentTimeMillis());
        return v;
    }

    /** The rows of a query on a book table, each a BookRecord, closing the cursor. */
    public static List<BookRecord> books(Cursor c) {
        List<BookRecord> list = new ArrayList<BookRecord>();
        while (c.moveToNext()) {
            BookRecord b = new BookRecord();
            b.id = (int) number(c, "id");
            // bookId mirrors id and title mirrors name, so code reading either field gets the same
            // value.
            b.bookId = b.id;
            b.name = text(c, "name");
            b.title = b.name;
            b.type = (int) number(c, "type");
            b.kind = (int) number(c, "kind");
            b.count = (int) number(c, "count");
            b.listeners = (int) number(c, "listeners");
            b.coverUrl = text(c, "cover_url");
            b.description = text(c, "description");
            b.path = text(c, "path");
            // getColumnIndex gives -1 when the query has no idx column, so index and rid are
            // filled only when the cursor carries a non-null idx; otherwise they keep their
            // defaults.
            int idx = c.getColumnIndex("idx");
            if (idx >= 0 && !c.isNull(idx)) {
                b.index = c.getInt(idx);
                b.rid = (int) number(c, "rid");
            }
            list.add(b);
        }
        c.close();
        return list;
    }
}
