package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.download.DownloadStore;
import cc.bridetec.kuqi.cjsge.model.AlbumInfo;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;
import cc.bridetec.kuqi.cjsge.network.DataCallback;
import cc.bridetec.kuqi.cjsge.network.ListDataCallback;
import cc.bridetec.kuqi.cjsge.store.ChapterStore;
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

    /** A local book's chapters. */
    public static void loadChapters(BookModel book, ListDataCallback callback) {
        callback.onData(ChapterStore.getInstance().getChapters(book));
    }
}
