package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.download.DownloadStore;
import cc.bridetec.kuqi.cjsge.model.AlbumInfo;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;
import cc.bridetec.kuqi.cjsge.network.DataCallback;
import cc.bridetec.kuqi.cjsge.model.ResultInfo;
import cc.bridetec.kuqi.cjsge.network.HttpResponseService;
import cc.bridetec.kuqi.cjsge.network.ListDataCallback;
import cc.bridetec.kuqi.cjsge.store.ChapterStore;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The lists that the download manager and the local pages show: albums and their tasks from the
 * download store, and a local book's chapters.
 */
public class Repository {

    /** Every album with tasks, in the order its first task was added. */
    public static List loadAlbums() {
        Map<Integer, AlbumInfo> albums = new LinkedHashMap<Integer, AlbumInfo>();
        for (Object item : DownloadStore.getInstance().getAllTasks()) {
            DownloadTask task = (DownloadTask) item;
            if (!albums.containsKey(task.tid)) {
                AlbumInfo album = new AlbumInfo();
                album.id = task.tid;
                album.name = task.albumName;
                albums.put(task.tid, album);
            }
        }
        return new ArrayList<AlbumInfo>(albums.values());
    }

    public static List loadTasks(int tid) {
        return DownloadStore.getInstance().getTasksByTid(tid);
    }

    public static int countTasks(int tid) {
        return loadTasks(tid).size();
    }

    /**
     * Deletes the album's tasks, each reported to the callback, and their files too while the
     * setting sp_del_download_with_file is on; then reports whether all went.
     */
    public static void deleteTasks(int tid, DataCallback callback) {
        boolean withFiles = PrefUtil.getBoolean("sp_del_download_with_file", false);
        boolean ok = true;
        for (Object item : loadTasks(tid)) {
            DownloadTask task = (DownloadTask) item;
            ok &= DownloadStore.getInstance().removeTask(task);
            if (withFiles && task.path != null) {
                new File(task.path).delete();
                new File(task.path + ".ktmp").delete();
            }
            callback.onItem(task);
        }
        callback.onDone(ok);
    }

    /** The latest books (story list 1), or the hottest (story list 2), on a new thread. */
    public static void loadBooks(ListDataCallback callback, boolean isUpdateList) {
        loadList(isUpdateList ? 1 : 2, null, callback);
    }

    /**
     * A catalogue list on a new thread: the categories (id 0), a category's books, or with a
     * keyword the books found for it. The callback runs there, with null on failure. Loads that
     * share a reply file take turns, so that none reads a file that another is rewriting.
     */
    public static void loadList(final int id, final String keyword, final ListDataCallback callback) {
        final String file = keyword != null ? "search" : "list_" + id;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (file.intern()) {
                    HttpResponseService service = new HttpResponseService();
                    ResultInfo result = keyword != null ? service.searchStories(keyword, file, "search")
                            : service.getStoryList(id, "", file, "list");
                    callback.onData(result == null || result.code != 0 || result.file == null ? null : parseBooks(result.file));
                }
            }
        }).start();
    }

    /** The books (or categories, type 0) of a saved reply, less those the channel filter hides. */
    static List<BookModel> parseBooks(File file) {
        List<BookModel> books = new ArrayList<BookModel>();
        for (String tag : new String[] {"category", "book"}) {
            List<Map<String, String>> rows = HttpResponseService.parseXml(file, tag);
            if (rows == null) {
                return null;
            }
            for (Map<String, String> row : rows) {
                BookModel book = new BookModel();
                book.id = Integer.parseInt(row.get("id"));
                book.name = row.get("name");
                if (tag.equals("book")) {
                    book.type = Integer.parseInt(row.get("type"));
                    book.kind = Integer.parseInt(row.get("kind"));
                    book.count = Integer.parseInt(row.get("count"));
                    book.updateCount = Integer.parseInt(row.get("update"));
                    book.listeners = Integer.parseInt(row.get("listeners"));
                    book.coverUrl = row.get("cover");
                    book.description = row.get("description");
                }
                if (!isFiltered(book)) {
                    books.add(book);
                }
            }
        }
        return books;
    }

    /** While the channel filter is on, the books it names by id or by a word of their name. */
    static boolean isFiltered(BookModel book) {
        if (!Constants.HAS_FILTER) {
            return false;
        }
        for (String text : Constants.FILTER_BOOKTEXT) {
            if (text.length() > 0 && book.name.contains(text)) {
                return true;
            }
        }
        return Constants.FILTER_BOOKS.contains(book.id);
    }

    /** A local book's chapters. */
    public static void loadChapters(BookModel book, ListDataCallback callback) {
        callback.onData(ChapterStore.getInstance().getChapters(book));
    }
}
