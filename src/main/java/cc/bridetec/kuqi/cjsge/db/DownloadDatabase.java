/*
 * Reads and writes the tasks table through DatabaseHelper, one row per chapter rid. Single-column
 * updates go through DatabaseHelper.set and return false when rid has no row. Queries map rows
 * with DatabaseHelper.tasks, which also fills in each task's progress. The last played book comes
 * from PlayRecordStore, not from this table.
 */
package cc.bridetec.kuqi.cjsge.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.bridetec.kuqi.cjsge.data.PlayRecordStore;
import cc.bridetec.kuqi.cjsge.model.AlbumInfo;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;

import java.util.List;

/**
 * The download tasks, one row per chapter rid, grouped into albums by tid.
 */
public class DownloadDatabase {
    private static DownloadDatabase instance;

    public static synchronized DownloadDatabase getInstance() {
        if (instance == null) {
            instance = new DownloadDatabase();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseHelper.db();
    }

    public boolean insertTask(DownloadTask task) {
        // REPLACE overwrites any row with the same rid, so adding a chapter again resets its
        // status and sizes to this task's values; an insert result of -1 means failure.
        return db().insertWithOnConflict("tasks", null, DatabaseHelper.taskValues(task), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Runs all inserts in one transaction. A failed insert returns early and skips
     * setTransactionSuccessful, so endTransaction rolls back the rows already written.
     */
    public boolean insertTasks(List list) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Object task : list) {
                if (!insertTask((DownloadTask) task)) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public boolean updateStatus(int rid, int status) {
        return DatabaseHelper.set("tasks", rid, "status", status);
    }

    /** The bytes downloaded so far. */
    public boolean updateProgress(int rid, long downloaded) {
        return DatabaseHelper.set("tasks", rid, "downloaded_size", downloaded);
    }

    public boolean updatePath(int rid, String path) {
        return DatabaseHelper.set("tasks", rid, "path", path);
    }

    public boolean updateUrlInfo(int rid, String sig, String info) {
        // && stops after a failed sig update, so url_info is written only when the row exists; the
        // two updates are separate statements, not one transaction.
        return DatabaseHelper.set("tasks", rid, "sig", sig) && DatabaseHelper.set("tasks", rid, "url_info", info);
    }

    public boolean updateFileSize(int rid, long fileSize) {
        return DatabaseHelper.set("tasks", rid, "file_length", fileSize);
    }

    public DownloadTask queryTask(int rid) {
        List<DownloadTask> tasks = DatabaseHelper.tasks(db().query("tasks", null, "rid = ?", new String[] {String.valueOf(rid)}, null, null, null));
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public List queryAllTasks() {
        // rid is the table's INTEGER PRIMARY KEY and so its rowid, which makes this order by rid.
        return DatabaseHelper.tasks(db().query("tasks", null, null, null, null, null, "rowid"));
    }

    public List queryTasksByTid(int tid) {
        // An album's tasks come back sorted by rid, or as an empty list when tid has none.
        return DatabaseHelper.tasks(db().query("tasks", null, "tid = ?", new String[] {String.valueOf(tid)}, null, null, "rid"));
    }

    public boolean deleteTask(DownloadTask task) {
        return db().delete("tasks", "rid = ?", new String[] {String.valueOf(task.rid)}) > 0;
    }

    /** The album of tid, named after its first task, or null when it has none. */
    public AlbumInfo queryAlbum(int tid) {
        Cursor c = db().rawQuery("SELECT tid, album_name FROM tasks WHERE tid = ? LIMIT 1", new String[] {String.valueOf(tid)});
        try {
            return c.moveToFirst() ? album(c) : null;
        } finally {
            c.close();
        }
    }

    private static AlbumInfo album(Cursor c) {
        AlbumInfo album = new AlbumInfo();
        // Columns are read by position, in the order of the SELECT: 0 is tid and 1 is album_name.
        album.id = c.getInt(0);
        album.name = c.getString(1);
        return album;
    }

    /** The book played last, with its chapter and position, or null before anything played. */
    public BookRecord getLastPlayed() {
        return PlayRecordStore.getInstance().findLast();
    }
}
