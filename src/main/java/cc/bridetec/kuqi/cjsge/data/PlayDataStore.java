package cc.bridetec.kuqi.cjsge.data;

import android.database.sqlite.SQLiteDatabase;

import cc.bridetec.kuqi.cjsge.db.DatabaseHelper;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;

import java.util.List;

/**
 * The cache rows of chapters played from the network: one per rid, with the file's length, how
 * much of it is cached (downloadedSize), its format and its link sig.
 */
public class PlayDataStore {
    private static PlayDataStore instance;

    public static synchronized PlayDataStore getInstance() {
        if (instance == null) {
            instance = new PlayDataStore();
        }
        return instance;
    }

    /** Adds the chapter's row unless it has one already. */
    public void addPlayItem(DownloadTask item) {
        DatabaseHelper.db().insertWithOnConflict("cache", null, DatabaseHelper.taskValues(item), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public DownloadTask getTask(int rid) {
        List<DownloadTask> rows = DatabaseHelper.tasks(DatabaseHelper.db().query("cache", null, "rid = ?", new String[] {String.valueOf(rid)}, null, null, null));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public void setFileLength(int rid, long length) {
        DatabaseHelper.set("cache", rid, "file_length", length);
    }

    public void setReadyLength(int rid, long length) {
        DatabaseHelper.set("cache", rid, "downloaded_size", length);
    }

    public void setFormat(int rid, String format) {
        DatabaseHelper.set("cache", rid, "format", format);
    }

    /** The sig of the link that the cached bytes came from. */
    public void save(int rid, String sig) {
        DatabaseHelper.set("cache", rid, "sig", sig);
    }
}
