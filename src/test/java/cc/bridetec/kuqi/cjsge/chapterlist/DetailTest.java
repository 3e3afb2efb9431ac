/*
 * Drives the app under Robolectric from the home grid into the detail page of a list book, and
 * checks that page's header buttons, its chapter tab, a retry after a failed load, and its
 * download screens. setUp taps the first grid cell twice, first into a category and then into its
 * first book. It keeps the detail fragment's root view in `page`, which every test reads its views
 * from. Tests wait on background work through StandIn.waitFor with a condition. Download checks
 * count the tasks DownloadStore holds for book id 101, and page redraws are detected by counting
 * log lines that contain "view".
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.StandIn;
import cc.bridetec.kuqi.cjsge.download.DownloadStore;
import cc.bridetec.kuqi.cjsge.fragment.PlayerFragment;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.media.Players;
import cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The book detail as the user reaches it at 360×640dp: 分类 → 评书 → 三国演义 (a list book). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DetailTest {
    /**
     * Fresh for each test, because setUp calls StandIn.startApp after StandIn.start.
     */
    private InitiateFragmentActivity activity;
    /**
     * Root view of the fragment in main_fragment_container once setUp has navigated to the book,
     * so it is the detail page.
     */
    private View page;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        activity = StandIn.startApp(null);
        GridView books = StandIn.grid(activity, HomePresenter.class);
        // The same GridView shows the next level after this tap, so waiting for exactly two cells
        // is what makes the second tap land on a book rather than on the category grid.
        books.performItemClick(books.getChildAt(0), 0, 0);
        StandIn.waitFor(() -> books.getCount() == 2);
        books.performItemClick(books.getChildAt(0), 0, 0);
        // Commits the transaction started by the tap so that findFragmentById returns the detail
        // fragment and not the one it replaced.
        activity.getSupportFragmentManager().executePendingTransactions();
        page = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getView();
    }

    @Test
    public void theChapterTabOfAListBookShowsItsRowsAndTheHeadersButtonsFit() throws Exception {
        // Renders the laid-out screen under the label "detail", then requires each header button
        // to be the topmost view at its own spot, so nothing covers it.
        StandIn.draw(activity, "detail");
        for (View button : new View[] {page.findViewById(R.id.btn_collect_favorite), page.findViewById(R.id.btn_load_more)}) {
            assertSame(button, StandIn.topmost(button));
        }
        View favourite = page.findViewById(R.id.btn_collect_favorite);
        assertEquals("收藏", StandIn.word(favourite));
        // The label is checked again after the tap to show that toggling the favourite does not
        // change the button's word.
        StandIn.tap(favourite);
        assertEquals("收藏", StandIn.word(favourite));
        // The theme's text is dark on the pages' white.
        assertTrue(Color.luminance(((RadioButton) page.findViewById(R.id.sub_tab_chapters)).getCurrentTextColor()) < 0.3f);
        ((RadioButton) page.findViewById(R.id.sub_tab_chapters)).setChecked(true);
        // The chapter list belongs to the tab that was just checked, and it fills in
        // asynchronously, hence the wait below.
        ListView chapters = (ListView) page.findViewById(R.id.list_chapters);
        // Twelve is the number of chapters this book has in the data served to the tests.
        StandIn.waitFor(() -> chapters.getCount() == 12);
        StandIn.draw(activity, "detail-chapters");
        assertEquals("第一回 宴桃园豪杰三结义", ((TextView) chapters.getChildAt(0).findViewById(R.id.chapter_title)).getText().toString());
    }

    @Test
    public void oneTapOnPlayOfAFreshDetailPlaysTheFirstChapter() throws Exception {
        // On a fresh detail this header button starts playback; the wait expects rid 10101, the
        // first chapter, and a player that is actually playing.
        page.findViewById(R.id.btn_load_more).performClick();
        StandIn.waitFor(() -> PlaybackState.mRid == 10101 && Players.current() != null && Players.current().isPlaying());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof PlayerFragment);
    }

    @Test
    public void aFailedLoadShowsReloadWhichLoadsOnceTheServerIsBack() throws Exception {
        // Keeps the old value so it can be restored; with the port set to 1 the test relies on the
        // chapter request failing, which brings up the load-failed view with its reload button.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        ((RadioButton) page.findViewById(R.id.sub_tab_chapters)).setChecked(true);
        StandIn.waitFor(() -> page.findViewById(R.id.btn_reload).isShown());
        assertTrue(page.findViewById(R.id.loading_progress_load_failed).isShown());
        // Restored before the reload tap so that the retry can reach the server again.
        System.setProperty("http.proxyPort", port);
        page.findViewById(R.id.btn_reload).performClick();
        ListView chapters = (ListView) page.findViewById(R.id.list_chapters);
        // Both conditions are needed: rows alone could load behind the failure view, while isShown
        // proves the list replaced it.
        StandIn.waitFor(() -> chapters.getCount() == 12 && chapters.isShown());
    }

    /** 分集, then 分集下载: the page grid and 全部下载. */
    private void showPageDownloads() throws Exception {
        // Opens the paged chapter tab, whose grid is drawn only after its data arrives.
        StandIn.tap(page.findViewById(R.id.sub_tab_paged_chapters));
        // A "view" log line is taken as the sign that the page grid has been drawn.
        StandIn.waitFor(() -> views() > 0);
        // Switches the paged tab into its download mode, which shows the page grid and the
        // download-all button.
        StandIn.tap(page.findViewById(R.id.tab_paged_chapters_unselect));
    }

    @Test
    public void downloadAllKeepsItsWordOnceDisabled() throws Exception {
        showPageDownloads();
        View all = page.findViewById(R.id.btn_downloadall);
        assertEquals("全部下载", StandIn.word(all));
        StandIn.tap(all);
        // The confirm button belongs to a dialog on the activity, so it is looked up there and not
        // in `page`.
        StandIn.tap(activity.findViewById(R.id.btn_sure_alert_download));
        assertEquals("全部下载", StandIn.word(all));
        // One task per chapter, 12 in all, stored under book id 101.
        assertEquals(12, DownloadStore.getInstance().getTasksByTid(101).size());
    }

    /**
     * Counts every log line under the fixed tag whose message contains "view"; callers compare
     * counts taken before and after a step.
     */
    private static long views() {
        return ShadowLog.getLogsForTag("Umeng").stream().filter(item -> item.msg.contains("view")).count();
    }

    @Test
    public void thePageGridStaysShownAfterAPageDownload() throws Exception {
        showPageDownloads();
        GridView pages = (GridView) page.findViewById(R.id.grid_paged_chapters_all);
        // First page cell; with 12 chapters the grid has two pages, so this page covers chapters
        // 1–10.
        pages.performItemClick(pages.getChildAt(0), 0, 0);
        long before = views();
        // Snapshot first, then confirm, so that the wait below sees only the log lines written
        // after this download starts.
        activity.findViewById(R.id.btn_sure_download_page_alert).performClick();
        // The stored tasks reload the detail, which redraws the page grid.
        StandIn.waitFor(() -> views() > before);
        // Ten tasks, matching the first page of ten chapters.
        assertEquals(10, DownloadStore.getInstance().getTasksByTid(101).size());
        assertTrue(pages.isShown() && pages.getChildCount() == 2);
        // Once loaded, the first page's cell takes its own taps; reused for a page still to load,
        // it lets them through to the grid.
        StandIn.waitFor(() -> DownloadStore.getInstance().getTasksByTid(101).stream()
                .allMatch(task -> ((cc.bridetec.kuqi.cjsge.model.DownloadTask) task).status == 2));
        // Second page, which holds the remaining two chapters.
        pages.performItemClick(pages.getChildAt(1), 1, 1);
        activity.findViewById(R.id.btn_sure_download_page_alert).performClick();
        StandIn.waitFor(() -> pages.getChildAt(0).isClickable());
        // Asks the adapter for position 1 while reusing the first cell as the convert view, to
        // check that reuse clears the clickability set for a loaded page.
        assertTrue(!pages.getAdapter().getView(1, pages.getChildAt(0), pages).isClickable());
        // 我的下载 lists the album, and its tasks open above the list.
        StandIn.tap(page.findViewById(R.id.btn_my_download));
        // The download album list belongs to the activity, not to the detail page.
        ListView albums = (ListView) activity.findViewById(R.id.list_download_albums);
        StandIn.waitFor(() -> albums.getChildCount() == 1);
        // Requires the album row to be the topmost view at its spot, i.e. nothing overlaps the
        // list.
        assertSame(albums, StandIn.topmost(albums.getChildAt(0)));
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        StandIn.draw(activity, "detail-tasks");
        View back = activity.findViewById(R.id.album_back);
        // The back control of the task list must be on top, showing the tasks open above the album
        // list.
        assertSame(back, StandIn.topmost(back));
    }
}
