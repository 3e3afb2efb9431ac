/*
 * Finds audio files on the device and keeps them as local books. Both browser listings and the
 * scan use one filtered, sorted directory listing. scanFolders walks each selected folder
 * depth-first on its own thread and writes each audio folder's chapters as it is met. It then
 * merges the new books ahead of the earlier recent list and rewrites that list. The volatile
 * stopped flag is shared between stopScan on the caller's thread and the scan thread, and it cuts
 * the walk short.
 */
package cc.bridetec.kuqi.cjsge.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.bridetec.kuqi.cjsge.db.DatabaseHelper;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.Chapter;
import cc.bridetec.kuqi.cjsge.model.FileEntry;
import cc.bridetec.kuqi.cjsge.model.FileItem;
import cc.bridetec.kuqi.cjsge.network.StatusCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Audio files on the device: folder listings for the browsers, the scan for audio files, and the
 * local books it finds (type 3, one per folder with audio) with their chapters, kept across
 * starts.
 */
public class ChapterStore {
    /**
     * Matched against the lowercased name, so "Track.MP3" counts as audio.
     */
    private static final String[] AUDIO = {".aac", ".mp3", ".wma"};
    private static ChapterStore instance;
    private volatile boolean stopped;

    public static synchronized ChapterStore getInstance() {
        if (instance == null) {
            instance = new ChapterStore();
        }
        return instance;
    }

    /**
     * With folders true it keeps visible directories. With false it keeps visible audio files. An
     * unreadable or missing dir gives listFiles null, which becomes an empty array, so callers
     * simply loop over nothing.
     */
    private static File[] sorted(File dir, boolean folders) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        List<File> kept = new ArrayList<File>();
        for (File f : files) {
            if (!f.isHidden() && f.isDirectory() == folders && (folders || isAudio(f))) {
                kept.add(f);
            }
        }
        File[] out = kept.toArray(new File[0]);
        // File's natural order compares the full path strings, so entries come back in name order
        // within the folder.
        Arrays.sort(out);
        return out;
    }

    private static boolean isAudio(File file) {
        String name = file.getName().toLowerCase();
        for (String ext : AUDIO) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /** The sub-folders of dir, for the scan browser. */
    public List listFiles(File dir) {
        List<FileItem> items = new ArrayList<FileItem>();
        for (File f : sorted(dir, true)) {
            FileItem item = new FileItem();
            item.name = f.getName();
            item.path = f;
            items.add(item);
        }
        return items;
    }

    /** The sub-folders of dir, for the save-folder browser. */
    public List listEntries(File dir) {
        List<FileEntry> entries = new ArrayList<FileEntry>();
        for (File f : sorted(dir, true)) {
            FileEntry entry = new FileEntry();
            entry.file = f;
            entry.name = f.getName();
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Scans the selected folders and all below them on a new thread. Each folder that holds audio
     * files becomes a recent local book with those files as chapters. The listener hears true
     * when a book was found, false when none was or the scan was stopped.
     */
    public void scanFolders(final List items, final StatusCallback listener) {
        // Cleared before the thread starts so a stopScan from an earlier scan cannot cancel this
        // one.
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Books are collected in pre-order: a folder before its sub-folders, selected
                // folders in list order.
                List<BookModel> found = new ArrayList<BookModel>();
                for (Object item : items) {
                    if (((FileItem) item).selected) {
                        scan(((FileItem) item).path, found);
                    }
                }
                // A stopped scan saves no recent list. Chapters already written by scan for
                // folders it reached stay in the database.
                if (!stopped && !found.isEmpty()) {
                    List recent = getRecentList();
                    for (BookModel book : found) {
                        // Drops older entries with a rescanned book's id so each book appears
                        // once, at its new place. Counting down keeps removals from shifting
                        // entries not yet checked.
                        for (int i = recent.size() - 1; i >= 0; i--) {
                            if (((BookModel) recent.get(i)).id == book.id) {
                                recent.remove(i);
                            }
                        }
                    }
                    // New finds come first, and saveRecentList turns list order into newest-first
                    // timestamps.
                    found.addAll(recent);
                    saveRecentList(found);
                }
                // Runs on the scan thread, not the caller's.
                listener.onStatus(!stopped && !found.isEmpty());
            }
        }).start();
    }

    /**
     * After stopScan the walk stops at the next folder entered. A folder already begun still saves
     * its chapters.
     */
    private void scan(File dir, List<BookModel> found) {
        if (stopped) {
            return;
        }
        File[] audio = sorted(dir, false);
        if (audio.length > 0) {
            BookModel book = new BookModel();
            book.id = localId(dir);
            book.type = 3;
            book.name = dir.getName();
            book.path = dir.getAbsolutePath();
            List<Chapter> chapters = new ArrayList<Chapter>();
            for (File f : audio) {
                Chapter chapter = new Chapter();
                chapter.rid = localId(f);
                chapter.tid = book.id;
                chapter.bookId = book.id;
                chapter.name = f.getName();
                chapter.path = f.getAbsolutePath();
                chapters.add(chapter);
            }
            saveChapters(book, chapters);
            found.add(book);
        }
        for (File sub : sorted(dir, true)) {
            scan(sub, found);
        }
    }

    /** Local ids are negative, so they never meet the catalogue's. */
    private static int localId(File file) {
        // The mask gives 0 to 2147483647, and negating and subtracting 1 maps that to -1 through
        // -2147483648, always negative without overflow. A hash of 0 gives -1.
        return -(file.getAbsolutePath().hashCode() & 0x7fffffff) - 1;
    }

    public void stopScan() {
        stopped = true;
    }

    /** The local books found by scans, newest first. */
    public List getRecentList() {
        // Ties on updated fall back to insertion order.
        return DatabaseHelper.books(DatabaseHelper.db().query("local_books", null, null, null, null, null, "updated DESC, rowid"));
    }

    /** Replaces the recent local books with the list, keeping its order. */
    public static void saveRecentList(List books) {
        SQLiteDatabase db = DatabaseHelper.db();
        // The delete and inserts commit together, so a failure leaves the old list intact.
        db.beginTransaction();
        try {
            db.delete("local_books", null, null);
            // Each book gets a time one millisecond older than the one before. Books at t, t-1 and
            // t-2 then read back in list order under updated DESC.
            long time = System.currentTimeMillis();
            for (Object book : books) {
                ContentValues v = DatabaseHelper.bookValues((BookModel) book);
                v.put("updated", time--);
                db.insertWithOnConflict("local_books", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces a local book's chapters, and its count in the recent list. */
    public static void saveChapters(BookModel book, List chapters) {
        SQLiteDatabase db = DatabaseHelper.db();
        db.beginTransaction();
        try {
            // Old rows for the book are removed first, so files gone from the folder drop out. idx
            // stores list position for getChapters.
            db.delete("local_chapters", "book_id = ?", new String[] {String.valueOf(book.id)});
            for (int i = 0; i < chapters.size(); i++) {
                Chapter chapter = (Chapter) chapters.get(i);
                ContentValues v = new ContentValues();
                v.put("rid", chapter.rid);
                v.put("book_id", book.id);
                v.put("idx", i);
                v.put("name", chapter.name);
                v.put("path", chapter.path);
                db.insertWithOnConflict("local_chapters", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // The count is set on the passed book as well. The update changes a row only if the
            // book is already in local_books.
            book.count = chapters.size();
            ContentValues count = new ContentValues();
            count.put("count", book.count);
            db.update("local_books", count, "id = ?", new String[] {String.valueOf(book.id)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** A local book's chapters in their saved order. */
    public List getChapters(BookModel book) {
        List<Chapter> chapters = new ArrayList<Chapter>();
        // Sorting by idx returns chapters in the order saveChapters stored them.
        Cursor c = DatabaseHelper.db().query("local_chapters", null, "book_id = ?", new String[] {String.valueOf(book.id)}, null, null, "idx");
        while (c.moveToNext()) {
            Chapter chapter = new Chapter();
            chapter.rid = c.getInt(c.getColumnIndexOrThrow("rid"));
            chapter.tid = book.id;
            chapter.bookId = book.id;
            chapter.name = c.getString(c.getColumnIndexOrThrow("name"));
            chapter.path = c.getString(c.getColumnIndexOrThrow("path"));
            chapters.add(chapter);
        }
        c.close();
        return chapters;
    }
}
