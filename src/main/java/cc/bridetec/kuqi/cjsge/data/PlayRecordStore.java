/*
 * Keeps one play record per book in the records table and reads records back as BookRecord
 * objects. save writes every field with the current time and replaces the book's earlier row.
 * findLast picks the row with the newest time, so the latest save is the one that resumes. find
 * and findLast both go through first, which maps a single row and closes the cursor.
 */
package cc.bridetec.kuqi.cjsge.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.bridetec.kuqi.cjsge.db.DatabaseHelper;
import cc.bridetec.kuqi.cjsge.model.BookRecord;

/**
 * The play records: one per book, with the chapter (index and rid) and the position reached in
 * it, and the chapter's link sig.
 */
public class PlayRecordStore {
    private static PlayRecordStore instance;

    public static synchronized PlayRecordStore getInstance() {
        if (instance == null) {
            instance = new PlayRecordStore();
        }
        return instance;
    }

    /** Replaces the book's record; the newest saved or updated record is the last played. */
    public void save(BookRecord record) {
        ContentValues v = new ContentValues();
        v.put("book_id", record.bookId);
        v.put("rid", record.rid);
        v.put("idx", record.index);
        v.put("position", record.position);
        v.put("name", record.name);
        v.put("title", record.title);
        v.put("section", record.section);
        v.put("summary", record.summary);
        v.put("artist", record.artist);
        v.put("digest", record.digest);
        v.put("img_url", record.imgUrl);
        v.put("sig", record.sig);
        v.put("total_count", record.totalCount);
        v.put("type", record.type);
        v.put("updated", System.currentTimeMillis());
        // book_id is the table's primary key, so REPLACE drops this book's old row and the new one
        // takes its place, while another book keeps its own row.
        DatabaseHelper.db().insertWithOnConflict("records", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(BookRecord record) {
        // Same as save, so an update also stamps the time and makes this book the last played.
        save(record);
    }

    public void updateSig(BookRecord record, int rid, String sig) {
        // The sig is stored only while the record still points at chapter rid, so a sig fetched
        // for a chapter the listener has since left does not land on another chapter's record.
        if (record != null && record.rid == rid) {
            record.sig = sig;
            save(record);
        }
    }

    /** The record whose chapter is rid, or null. */
    public BookRecord find(int rid) {
        // rid is not a key of records, so if several rows share it, first returns only the first
        // row the query yields.
        return first(DatabaseHelper.db().query("records", null, "rid = ?", new String[] {String.valueOf(rid)}, null, null, null));
    }

    public BookRecord findLast() {
        // Sorted newest first and limited to one row, so an empty table gives null.
        return first(DatabaseHelper.db().query("records", null, null, null, null, null, "updated DESC", "1"));
    }

    private static BookRecord first(Cursor c) {
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            BookRecord r = new BookRecord();
            // getColumnIndexOrThrow throws when a column is absent, so these names must match the
            // records table created in DatabaseHelper.
            r.bookId = c.getInt(c.getColumnIndexOrThrow("book_id"));
            r.id = r.bookId;
            r.rid = c.getInt(c.getColumnIndexOrThrow("rid"));
            r.index = c.getInt(c.getColumnIndexOrThrow("idx"));
            r.position = c.getInt(c.getColumnIndexOrThrow("position"));
            r.name = c.getString(c.getColumnIndexOrThrow("name"));
            r.title = c.getString(c.getColumnIndexOrThrow("title"));
            r.section = c.getString(c.getColumnIndexOrThrow("section"));
            r.summary = c.getString(c.getColumnIndexOrThrow("summary"));
            r.artist = c.getString(c.getColumnIndexOrThrow("artist"));
            r.digest = c.getString(c.getColumnIndexOrThrow("digest"));
            r.imgUrl = c.getString(c.getColumnIndexOrThrow("img_url"));
            r.sig = c.getString(c.getColumnIndexOrThrow("sig"));
            r.totalCount = c.getInt(c.getColumnIndexOrThrow("total_count"));
            r.type = c.getInt(c.getColumnIndexOrThrow("type"));
            // The book's screens read these under BookModel's names.
            r.count = r.totalCount;
            r.coverUrl = r.imgUrl;
            r.description = r.summary;
            return r;
        } finally {
            // Closing in finally releases the cursor on the null result and when a read throws.
            c.close();
        }
    }
}
