/*
 * Drives the download service through its start broadcast and checks the results in the shared
 * DownloadStore and on disk. Each test saves tasks to the store, sends a start intent naming a tid
 * and rid, then waits until the stored status reaches 2, which these tests expect for a finished
 * download, or -2 for a failure. Finished files are compared byte for byte with the sample mp3
 * that setUp reads. The last test uses the profile screen's album list to delete one album.
 */
package cc.bridetec.kuqi.cjsge.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.StandIn;
import cc.bridetec.kuqi.cjsge.fragment.ProfileFragment;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;
import cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private Application app;
    /**
     * One shared instance: tests save tasks here before the start broadcast and read the service's
     * results back from it.
     */
    private final DownloadStore store = DownloadStore.getInstance();
    private byte[] audio;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Format and bitrate are static settings; fixing them to mp3 and 32k is why the expected
        // file names below end in .mp3.
        Constants.SUPPORT_FORMAT = "mp3";
        Constants.SUPPORT_BITRATE = "32k";
        // Every finished download is expected to equal this sample byte for byte.
        audio = Files.readAllBytes(new File("stubs/contentserver/audio/sample.mp3").toPath());
        // The service is created before any test sends a start intent, so it is running when the
        // broadcasts go out.
        Robolectric.setupService(DownloadService.class);
    }

    /**
     * The album name and the chapter name built from rid become the folder and file name checked
     * in the first test; rid 10201 gives 水浒传/第10201回.mp3 under the save dir.
     */
    private static DownloadTask task(int tid, int rid) {
        return new DownloadTask(tid, rid, "水浒传", null, 0, 0, 0, null, 0, null, "第" + rid + "回", 10, 2);
    }

    /**
     * The task must already be saved under this tid and rid, as every test does first.
     */
    private void start(int tid, int rid) {
        app.sendBroadcast(new Intent("kw.mingxi.download.start").putExtra("tid", tid).putExtra("rid", rid));
    }

    @Test
    public void aChapterDownloadsToItsFileAndTheNextWaitingOneFollows() throws Exception {
        File saveDir = new File(app.getExternalFilesDir(null), "mine");
        // Pointing save_dir at a folder under the app's external files dir lets the test predict
        // each file's full path.
        PrefUtil.putString("save_dir", saveDir.getPath());
        store.saveTasks(Arrays.asList(task(102, 10201), task(102, 10202)));
        // Only the first chapter is started; the wait on both statuses checks that the second
        // follows on its own.
        start(102, 10201);
        StandIn.waitFor(() -> store.getTask(10201).status == 2 && store.getTask(10202).status == 2);
        for (int rid : new int[] {10201, 10202}) {
            DownloadTask done = store.getTask(rid);
            assertEquals(new File(saveDir, "水浒传/第" + rid + "回.mp3").getPath(), done.path);
            assertArrayEquals(audio, Files.readAllBytes(new File(done.path).toPath()));
            // No .ktmp partial file may remain beside the finished one.
            assertFalse(new File(done.path + ".ktmp").exists());
            assertEquals(audio.length, done.fileLength);
        }
        android.app.NotificationManager notices = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The ticker names the last chapter started, 10202, followed by the start tip; it is read
        // from the notification posted under id 67331.
        assertEquals("第10202回" + Constants.TIP_START_DOWNLOAD, org.robolectric.Shadows.shadowOf(notices).getNotification(67331).tickerText);
    }

    @Test
    public void aStartResumesAPausedTaskWithARange() throws Exception {
        DownloadTask paused = task(103, 10301);
        paused.status = 1;
        paused.sig = "10301-mp3";
        paused.fileLength = audio.length;
        // A paused task that claims its first 5000 bytes are already downloaded and knows the full
        // length and sig.
        paused.downloadedSize = 5000;
        store.saveTask(paused);
        // The partial file sits at the path the app derives for this task plus .ktmp and holds
        // exactly those first 5000 bytes.
        File part = new File(ToastUtil.createSavePath(paused) + ".ktmp");
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(audio, 0, 5000);
        }
        start(103, 10301);
        StandIn.waitFor(() -> store.getTask(10301).status == 2);
        // The finished file must equal the whole sample, the 5000 saved bytes plus the rest.
        assertArrayEquals(audio, Files.readAllBytes(new File(store.getTask(10301).path).toPath()));
    }

    @Test
    public void aChapterTheServerLacksFails() throws Exception {
        // The content server has no audio for chapter 99901, so the task ends at status -2.
        store.saveTask(task(999, 99901));
        start(999, 99901);
        StandIn.waitFor(() -> store.getTask(99901).status == -2);
        // A chapter without a resource id fails the same way.
        store.saveTask(task(998, 0));
        start(998, 0);
        // getTask(0) works because tasks are looked up by rid alone, and 0 is this task's rid.
        StandIn.waitFor(() -> store.getTask(0).status == -2);
    }

    @Test
    public void theManagerListsAlbumsAndDeletesOne() throws Exception {
        // Three tasks over albums 101 and 102, all marked done, so the manager lists two albums.
        store.saveTasks(Arrays.asList(task(101, 10101), task(102, 10201), task(102, 10202)));
        store.setStatus(10101, 2);
        store.setStatus(10201, 2);
        store.setStatus(10202, 2);
        InitiateFragmentActivity activity = StandIn.startApp(null);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, new ProfileFragment()).commit();
        // Running the pending transaction now attaches the fragment synchronously, so its views
        // exist for findViewById.
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView albums = (ListView) activity.findViewById(2131230838);
        assertEquals(2, albums.getCount());
        // A long press on row 1 opens the edit bar; in this list that row is album 102, the one
        // the last assertion expects emptied.
        albums.getOnItemLongClickListener().onItemLongClick(albums, null, 1, 1);
        assertTrue(activity.findViewById(R.id.edit_view_container).isShown());
        // Confirming deletes the selected album: the list shrinks to one row and album 102 has no
        // tasks left.
        activity.findViewById(R.id.ok_del).performClick();
        assertEquals(1, albums.getCount());
        assertEquals(0, store.getTasksByTid(102).size());
    }
}
