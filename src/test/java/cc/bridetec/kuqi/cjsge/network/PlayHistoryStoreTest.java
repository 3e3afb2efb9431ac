/*
 * Exercises PlayHistoryStore and PlayHistoryRecorder under Robolectric. The tests cover favourites
 * and their order, how recording a play feeds the history list, PlaybackState and the last-played
 * database row, the per-book skip-intro value, and chapter loading that merges in queued
 * downloads. Each test calls StandIn.start() first and then works only through these static APIs.
 * The assertions therefore read state that earlier calls in the same test left behind.
 */
package cc.bridetec.kuqi.cjsge.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cc.bridetec.kuqi.cjsge.StandIn;
import cc.bridetec.kuqi.cjsge.db.DownloadDatabase;
import cc.bridetec.kuqi.cjsge.download.DownloadStore;
import cc.bridetec.kuqi.cjsge.history.PlayHistoryRecorder;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.model.Chapter;
import cc.bridetec.kuqi.cjsge.model.DownloadSource;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PlayHistoryStoreTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void favouritesNewestFirstWithTheirLastChapter() throws Exception {
        PlayHistoryStore.addFavorite(StandIn.book(101, "三国演义"));
        PlayHistoryStore.addFavorite(StandIn.book(102, "水浒传"));
        // Chapter 2 of book 101 is recorded after both books were favourited. The asserts below
        // show that the favourite keeps its place in the order but takes the new chapter index.
        PlayHistoryRecorder.record(StandIn.book(101, "三国演义"), 2, RuntimeEnvironment.getApplication(), new DownloadSource());
        List<BookRecord> favorites = PlayHistoryStore.getFavorites();
        // 102 was added last, so newest-first puts it at position 0, even though 101 was the one
        // just recorded.
        assertEquals(102, favorites.get(0).id);
        assertEquals(101, favorites.get(1).id);
        assertEquals(2, favorites.get(1).index);
        // Only the id matters here: the book is passed with an empty name, so the test expects the
        // check to match on id.
        assertTrue(PlayHistoryStore.isFavorite(StandIn.book(102, "")));
        PlayHistoryStore.removeFavorite(102);
        assertFalse(PlayHistoryStore.isFavorite(StandIn.book(102, "")));
        assertEquals(1, PlayHistoryStore.getFavorites().size());
    }

    @Test
    public void recordLoadsTheBookWritesHistoryAndTheLastPlayedAndAsksToPlay() throws Exception {
        PlayHistoryRecorder.record(StandIn.book(103, "相声精选"), 0, RuntimeEnvironment.getApplication(), new DownloadSource());
        // Index -1 with rid 10202 makes the recorder locate the chapter by rid. 10202 sits at
        // position 1 of the three-chapter list loaded for book 102, which is why mIndex is
        // expected to be 1.
        PlayHistoryRecorder.record(StandIn.book(102, "水浒传"), -1, 10202, RuntimeEnvironment.getApplication(), new DownloadSource());
        assertEquals(102, PlaybackState.mBookId);
        assertEquals(1, PlaybackState.mIndex);
        assertEquals(10202, PlaybackState.mRid);
        assertEquals(3, PlaybackState.mChapterList.size());
        List<BookRecord> history = PlayHistoryStore.getHistory();
        // History is newest first, and 102 was recorded after 103.
        assertEquals(102, history.get(0).id);
        assertEquals(103, history.get(1).id);
        BookRecord last = DownloadDatabase.getInstance().getLastPlayed();
        assertEquals(102, last.bookId);
        assertEquals(10202, last.rid);
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the most recent broadcast is checked, and it must carry the play action.
        assertEquals("kw.mingxi.play", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void skipIntroIsKeptPerBookUntilCleared() {
        // The value is in milliseconds and kept per book id. A book that was never set reads 0,
        // and clearing brings it back to 0.
        PlayHistoryStore.setSkipHead(101, 15000);
        assertEquals(15000, PlayHistoryStore.getSkipHeadMs(101));
        assertEquals(0, PlayHistoryStore.getSkipHeadMs(102));
        PlayHistoryStore.clearSkipHead(101);
        assertEquals(0, PlayHistoryStore.getSkipHeadMs(101));
    }

    @Test
    public void chaptersComeFromTheServerWithTheirDownloadState() throws Exception {
        // A one-slot array lets the anonymous callback hand its list back to the test thread, and
        // the latch waits for that hand-off.
        final Object[] result = new Object[1];
        final CountDownLatch latch = new CountDownLatch(1);
        BookModel book = StandIn.book(104, "西游记");
        // Chapter 10402 is queued for download first, so the list loaded next can report a
        // download state for it.
        PlayHistoryStore.startDownload(null, chapter(10402), book, new CompletionCallback() {
            @Override
            public void onComplete(boolean ok) {
                assertTrue(ok);
            }
        });
        PlayHistoryStore.loadChapters(book, new ListDataCallback() {
            @Override
            public void onData(List data) {
                result[0] = data;
                latch.countDown();
            }
        });
        // The test fails instead of hanging if the callback does not arrive within 10 seconds.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        List chapters = (List) result[0];
        assertEquals(4, chapters.size());
        Chapter second = (Chapter) chapters.get(1);
        // The name comes from the fetched list, not from the name "chapter 10402" that was given
        // to the queued chapter.
        assertEquals(10402, second.rid);
        assertEquals("第二回 悟彻菩提真妙理", second.name);
        // The queued chapter reads 0, while chapter 0, which has no task, reads -1.
        assertEquals(0, second.downloadState);
        assertEquals(-1, ((Chapter) chapters.get(0)).downloadState);
        // The queued task takes its album name from the book passed to startDownload.
        assertEquals("西游记", DownloadStore.getInstance().getTask(10402).albumName);
        // The synchronous load reads the list that the fetch saved.
        assertNotNull(PlayHistoryStore.loadChapters(book));
    }

    /**
     * Builds a chapter with only rid and name set; for example, rid 10402 gives the name "chapter
     * 10402". All other fields keep their defaults.
     */
    private static Chapter chapter(int rid) {
        Chapter chapter = new Chapter();
        chapter.rid = rid;
        chapter.name = "chapter " + rid;
        return chapter;
    }
}
