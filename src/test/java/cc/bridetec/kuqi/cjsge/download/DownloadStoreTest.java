/*
 * Checks the download task store, the Repository helpers that read it, and the play cache store.
 * Tasks are keyed by rid and grouped into albums by tid. One test moves a task through its status,
 * sig, path, size and progress setters; another deletes albums with and without their files; the
 * last checks that a play cache row keeps its cached values when the same chapter is added again.
 */
package cc.bridetec.kuqi.cjsge.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.bridetec.kuqi.cjsge.chapterlist.Repository;
import cc.bridetec.kuqi.cjsge.data.PlayDataStore;
import cc.bridetec.kuqi.cjsge.model.AlbumInfo;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;
import cc.bridetec.kuqi.cjsge.network.DataCallback;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final DownloadStore store = DownloadStore.getInstance();

    /**
     * Album names are "album " plus tid, which getAlbum is checked against below.
     */
    private static DownloadTask task(int tid, int rid) {
        return new DownloadTask(tid, rid, "album " + tid, null, 0, 0, 0, null, 0, null, "chapter " + rid, 10, 2);
    }

    @Test
    public void aTaskGoesFromWaitingToDone() {
        // Each setter returns true for a saved rid; setStatus on rid 999, never saved, returns
        // false below.
        assertTrue(store.saveTask(task(7, 701)));
        assertTrue(store.setStatus(701, 1));
        assertTrue(store.setUrlInfo(701, "701-aac", "info"));
        assertTrue(store.setPath(701, "/sdcard/a.aac"));
        assertTrue(store.setFileSize(701, 4000));
        assertTrue(store.setProgress(701, 1000));
        // Progress is a percentage of the file size: 1000 of 4000 bytes gives 25, and 4000 of 4000
        // gives 100 further down.
        assertEquals(25, store.getTask(701).progress);
        assertTrue(store.setProgress(701, 4000));
        assertTrue(store.setStatus(701, 2));
        DownloadTask done = store.getTask(701);
        assertEquals(2, done.status);
        assertEquals("701-aac", done.sig);
        assertEquals("/sdcard/a.aac", done.path);
        assertEquals(100, done.progress);
        // getAlbum(7) yields the album name given to the task when it was saved.
        assertEquals("album 7", store.getAlbum(7).name);
        assertFalse(store.setStatus(999, 1));
        assertNull(store.getTask(999));
    }

    @Test
    public void deletingAnAlbumLeavesTheOthersAndTheFilesOnlyWhenAsked() throws Exception {
        // TemporaryFolder gives each test fresh files and removes them afterwards, so one file can
        // be checked as kept and one as deleted.
        File kept = folder.newFile("kept.aac");
        File gone = folder.newFile("gone.aac");
        DownloadTask a = task(1, 11);
        a.path = kept.getPath();
        DownloadTask b = task(2, 21);
        b.path = gone.getPath();
        // Four tasks over albums 1, 2 and 3; album 1 holds two, which countTasks confirms.
        assertTrue(store.saveTasks(Arrays.asList(a, task(1, 12), b, task(3, 31))));
        assertEquals(2, Repository.countTasks(1));

        final List<Integer> deleted = new ArrayList<Integer>();
        // A one-element array because the anonymous callback may only capture effectively final
        // locals; it records the flag passed to onDone.
        final boolean[] done = {false};
        DataCallback callback = new DataCallback() {
            @Override
            public void onItem(DownloadTask task) {
                deleted.add(task.rid);
            }

            @Override
            public void onDone(boolean ok) {
                done[0] = ok;
            }
        };
        // deleteTasks reports each removed task in order, rids 11 then 12, then calls onDone; with
        // the delete-with-file preference unset, the file behind rid 11 stays.
        Repository.deleteTasks(1, callback);
        assertEquals(Arrays.asList(11, 12), deleted);
        assertTrue(done[0] && kept.exists());
        // Once sp_del_download_with_file is true, deleting album 2 also removes the file its task
        // points to.
        PrefUtil.putBoolean("sp_del_download_with_file", true);
        Repository.deleteTasks(2, callback);
        assertFalse(gone.exists());

        // Only album 3 is left after albums 1 and 2 are deleted.
        List albums = Repository.loadAlbums();
        assertEquals(1, albums.size());
        assertEquals(3, ((AlbumInfo) albums.get(0)).id);
        assertEquals(0, Repository.countTasks(1));
    }

    @Test
    public void aCacheRowIsAddedOnceAndKeepsWhatIsCached() {
        // The play cache is a separate singleton from the download store.
        PlayDataStore cache = PlayDataStore.getInstance();
        cache.addPlayItem(task(5, 501));
        cache.setFileLength(501, 9000);
        cache.setReadyLength(501, 3000);
        cache.setFormat(501, "mp3");
        cache.save(501, "501-mp3");
        // Adding rid 501 again must not reset the row: the lengths, format and sig set above
        // survive, the ready length showing up as downloadedSize.
        cache.addPlayItem(task(5, 501));
        DownloadTask row = cache.getTask(501);
        assertEquals(9000, row.fileLength);
        assertEquals(3000, row.downloadedSize);
        assertEquals("mp3", row.format);
        assertEquals("501-mp3", row.sig);
        // Cache rows are no download tasks.
        assertNull(store.getTask(501));
    }
}
