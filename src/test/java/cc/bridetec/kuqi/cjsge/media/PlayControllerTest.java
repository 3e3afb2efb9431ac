/*
 * Exercises playback through PlayService and its controllers, mostly by sending the app's own
 * broadcast actions and polling the static PlayController.player and PlaybackState fields. A test
 * starts a book through PlayHistoryRecorder or by setting PlaybackState directly, waits until the
 * shared player plays, then checks the chapter index, rid, position, local path or latest toast.
 * Two tests run a runnable created before a newer start or a stop and check that it leaves the
 * controller's current state alone. The last test checks what the format probe stores in
 * preferences.
 */
package cc.bridetec.kuqi.cjsge.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import cc.bridetec.kuqi.cjsge.StandIn;
import cc.bridetec.kuqi.cjsge.data.PlayDataStore;
import cc.bridetec.kuqi.cjsge.data.PlayRecordStore;
import cc.bridetec.kuqi.cjsge.download.DownloadStore;
import cc.bridetec.kuqi.cjsge.history.PlayHistoryRecorder;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.model.Chapter;
import cc.bridetec.kuqi.cjsge.model.DownloadSource;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;
import cc.bridetec.kuqi.cjsge.network.PlayHistoryStore;
import cc.bridetec.kuqi.cjsge.storage.DirType;
import cc.bridetec.kuqi.cjsge.util.AppConfig;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayControllerTest {
    private Application app;
    private PlayService service;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        Constants.SUPPORT_FORMAT = "mp3";
        Constants.SUPPORT_BITRATE = "32k";
        // PlaybackState holds its context in a static field, so each test sets it before the
        // service is created.
        PlaybackState.mBubbleContext = app;
        // The created service is kept so tests can reach its controller and preCacheController
        // fields directly.
        service = Robolectric.setupService(PlayService.class);
    }

    @Test
    public void aChapterPlaysFromTheNetworkAndTheNextFollows() throws Exception {
        // Recording book 102 at chapter index 0 is expected to start its playback from the
        // network.
        PlayHistoryRecorder.record(StandIn.book(102, "水浒传"), 0, app, new DownloadSource());
        StandIn.waitFor(() -> PlayController.player != null && PlayController.player.isPlaying());
        assertEquals(10201, PlaybackState.mRid);
        // The chapter was written to a local cache file whose length equals the sample mp3, and
        // the play cache row's downloadedSize matches it.
        File cached = new File(service.controller.localPath);
        assertEquals(new File("stubs/contentserver/audio/sample.mp3").length(), cached.length());
        assertEquals(cached.length(), PlayDataStore.getInstance().getTask(10201).downloadedSize);
        // Advancing the main looper two seconds runs the delayed main-thread work queued during
        // playback; afterwards index 1, rid 10202, must be playing.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandIn.waitFor(() -> PlaybackState.mIndex == 1 && PlayController.player != null && PlayController.player.isPlaying());
        assertEquals(10202, PlaybackState.mRid);
    }

    /**
     * Starts the book at its first chapter and blocks until the shared player reports playing.
     */
    private void playFirst(int bookId, String name) throws Exception {
        PlayHistoryRecorder.record(StandIn.book(bookId, name), 0, app, new DownloadSource());
        StandIn.waitFor(() -> PlayController.player != null && PlayController.player.isPlaying());
    }

    @Test
    public void aStorageRemovalAsTheSystemSendsItStopsPlayback() throws Exception {
        playFirst(103, "相声精选");
        // The intent carries the external storage directory as a file Uri, in the form the system
        // sends it.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, android.net.Uri.fromFile(android.os.Environment.getExternalStorageDirectory())));
        // Idling the main looper delivers the broadcast before the check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Either outcome passes: the player released to null or merely no longer playing.
        assertTrue(PlayController.player == null || !PlayController.player.isPlaying());
    }

    @Test
    public void pauseTogglesAndSeekMoves() throws Exception {
        playFirst(103, "相声精选");
        // The same pause action toggles: the first one pauses and clears mPlaying, the second
        // resumes.
        app.sendBroadcast(new Intent("kw.mingxi.pause"));
        StandIn.waitFor(() -> PlayController.player.isPaused());
        assertFalse(PlaybackState.mPlaying);
        app.sendBroadcast(new Intent("kw.mingxi.pause"));
        StandIn.waitFor(() -> PlayController.player.isPlaying());
        // The position is checked with >= 600 because playback keeps moving past the seek target.
        app.sendBroadcast(new Intent("kw.mingxi.seek").putExtra("pos", 600));
        StandIn.waitFor(() -> PlayController.player.getCurrentPosition() >= 600);
    }

    @Test
    public void previousAtTheFirstChapterStaysWithATip() throws Exception {
        playFirst(103, "相声精选");
        // At index 0 there is no previous chapter, so the index stays 0 and the TIP_PLAYING_FIRST
        // toast shows.
        app.sendBroadcast(new Intent("kw.mingxi.prev"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PlaybackState.mIndex);
        assertEquals(Constants.TIP_PLAYING_FIRST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumesFromTheSavedPositionPastTheSkippedIntro() throws Exception {
        // Book 104 has a saved record at rid 10401, position 400, so playback resumes there; book
        // 105 has no record but a skip-head of 300, so it starts at 300 or later.
        BookRecord saved = new BookRecord();
        saved.bookId = 104;
        saved.rid = 10401;
        saved.position = 400;
        PlayRecordStore.getInstance().save(saved);
        PlayHistoryStore.setSkipHead(105, 300);
        playFirst(104, "西游记");
        StandIn.waitFor(() -> PlayController.player.getCurrentPosition() >= 400);
        playFirst(105, "红楼梦");
        StandIn.waitFor(() -> PlayController.player.getCurrentPosition() >= 300);
    }

    @Test
    public void aDownloadedChapterPlaysWithoutNetwork() throws Exception {
        DownloadTask task = new DownloadTask(101, 10101, "三国演义", null, 2, 0, 0, null, 0, "10101-mp3", "第一回", 10, 2);
        // The file goes to the path createSavePath derives for this task, where the app looks for
        // the downloaded chapter.
        File file = new File(ToastUtil.createSavePath(task));
        Files.copy(new File("stubs/contentserver/audio/sample.mp3").toPath(), file.toPath());
        task.fileLength = file.length();
        task.downloadedSize = file.length();
        task.path = file.getPath();
        DownloadStore.getInstance().saveTask(task);
        // The chapter list is loaded before the active network is cleared.
        PlayHistoryStore.loadChapters(StandIn.book(101, "三国演义"));
        ShadowConnectivityManager network = Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network makes the device look offline, so localPath must be the stored
        // file.
        network.setActiveNetworkInfo(null);
        playFirst(101, "三国演义");
        assertEquals(file.getPath(), service.controller.localPath);
    }

    @Test
    public void aChapterWithoutALinkIsMarkedFailedWithATip() throws Exception {
        Chapter missing = new Chapter();
        missing.rid = 99999;
        missing.name = "missing";
        missing.duration = 600;
        // A saved position outlives a start that never reached the player.
        BookRecord saved = new BookRecord();
        saved.bookId = 999;
        saved.rid = 99999;
        saved.position = 400;
        PlayRecordStore.getInstance().save(saved);
        // PlaybackState is set by hand to a one-chapter list, and the play action starts index 0
        // without PlayHistoryRecorder.
        PlaybackState.mCurBook = StandIn.book(999, "missing");
        PlaybackState.mBookId = 999;
        PlaybackState.mChapterList = java.util.Collections.singletonList(missing);
        PlaybackState.mIndex = 0;
        app.sendBroadcast(new Intent("kw.mingxi.play"));
        // There is no link for rid 99999; the test waits for the TIP_TIMEOUT toast, then expects
        // the rid in mErrorList and no player created.
        StandIn.waitFor(() -> Constants.TIP_TIMEOUT.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PlaybackState.mErrorList.contains(99999));
        assertTrue(PlayController.player == null);
        assertEquals(400, PlayRecordStore.getInstance().find(99999).position);
    }

    @Test
    public void aLinkThatArrivesAfterAStopIsDropped() throws Exception {
        PlaybackState.mChapterList = PlayHistoryStore.loadChapters(StandIn.book(103, "相声精选"));
        PlaybackState.mIndex = 0;
        service.controller.play();
        // The fetch runnable is built while playback is live but run only after stop(); sourceUrl
        // staying empty shows its late result was dropped.
        UrlFetchRunnable late = new UrlFetchRunnable(service.controller);
        service.controller.stop();
        late.run();
        assertEquals("", service.controller.sourceUrl);
    }

    @Test
    public void aPreCacheWorkerOfAnEarlierStartLeavesTheNewOneAlone() throws Exception {
        java.util.List<Chapter> chapters = new java.util.ArrayList<Chapter>();
        for (int rid : new int[] {10201, 10202}) {
            Chapter chapter = new Chapter();
            chapter.rid = rid;
            chapter.bookId = 102;
            chapters.add(chapter);
        }
        PlaybackState.mChapterList = chapters;
        PlaybackState.mIndex = 0;
        PreCacheController cache = service.preCacheController;
        cache.start();
        // late is created between the two start() calls, so it belongs to the first start.
        PreCacheRunnable late = new PreCacheRunnable(cache);
        cache.start();
        // Polls every 20 ms for up to 10 seconds until the second start has created its
        // downloader.
        for (long end = System.currentTimeMillis() + 10000; cache.downloader == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        PlayDownloader current = cache.downloader;
        assertTrue(current != null);
        // Running the stale worker must leave the same downloader instance in place, checked by
        // identity.
        late.run();
        assertTrue(current == cache.downloader);
    }

    @Test
    public void theFormatProbeStoresTheFirstFormatThatPlays() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With no decoder errors registered, the probe stores aac at 48k along with a media value
        // compared as a raw number.
        MediaCapabilities.detectSupportedFormat(activity);
        assertEquals(134217729, PrefUtil.getInt("sp_support_media_new", -1));
        assertEquals("aac", PrefUtil.get("sp_support_format"));
        assertEquals("48k", PrefUtil.get("sp_support_bitrate"));
        // A device that plays no aac falls to mp3.
        String aac = new File(AppConfig.getDirManager().getDirPath(DirType.CACHE), "test.aac").getAbsolutePath();
        // The shadow player throws the registered IOException when this exact cache file is set as
        // its data source, which is how the probe sees aac fail and stores a different media
        // value.
        ShadowMediaPlayer.addException(DataSource.toDataSource(aac), new IOException("no aac decoder"));
        MediaCapabilities.detectSupportedFormat(activity);
        assertEquals(134217730, PrefUtil.getInt("sp_support_media_new", -1));
        assertEquals("mp3", PrefUtil.get("sp_support_format"));
    }
}
