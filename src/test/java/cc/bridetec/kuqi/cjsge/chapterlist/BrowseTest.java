package cc.bridetec.kuqi.cjsge.chapterlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.StandIn;
import cc.bridetec.kuqi.cjsge.download.DownloadStore;
import cc.bridetec.kuqi.cjsge.fragment.ContentFragment;
import cc.bridetec.kuqi.cjsge.fragment.PlayerFragment;
import cc.bridetec.kuqi.cjsge.fragment.SearchResultFragment;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.network.PlayHistoryStore;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Set by start and read by the helpers below. It stays null in a test that never starts the
     * activity.
     */
    private InitiateFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Starting the activity is left to each test, because some tests must seed stores or
        // system properties before it starts.
        StandIn.start();
    }

    private InitiateFragmentActivity start() {
        activity = StandIn.startApp(null);
        return activity;
    }

    private GridView grid(Class<?> presenter) throws Exception {
        return StandIn.grid(activity, presenter);
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        // Reads the presenter's bookList field directly. A null list, as before any load, gives no
        // names instead of failing.
        List books = ((ChapterListPresenter) grid.getAdapter()).bookList;
        for (Object book : books == null ? new ArrayList() : books) {
            names.add(((BookModel) book).name);
        }
        return names;
    }

    /**
     * Tests check the class of this fragment to tell which screen a tap opened.
     */
    private Fragment detail() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    private void tap(GridView grid, int position) {
        // The position doubles as the item id. Running the pending transactions puts the opened
        // fragment in place before the assertions.
        grid.performItemClick(grid.getChildAt(position), position, position);
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void latestAndHottestListTheBooksAndOpenADetail() throws Exception {
        start();
        List<GridView> lists = new ArrayList<GridView>();
        // Each pass clears the earlier scan, then waits until exactly two grids with this adapter
        // hold five books each. Because find returns views in tree order, index 0 is the first of
        // the two in the layout.
        StandIn.waitFor(() -> {
            lists.clear();
            for (View view : StandIn.find(activity.getWindow().getDecorView(), R.id.book_list)) {
                if (((GridView) view).getAdapter().getClass() == ChapterListPresenter.class && ((GridView) view).getCount() == 5) {
                    lists.add((GridView) view);
                }
            }
            return lists.size() == 2;
        });
        assertEquals("相声精选", names(lists.get(0)).get(0));
        assertEquals("西游记", names(lists.get(1)).get(0));
        tap(lists.get(1), 0);
        assertTrue(detail() instanceof ContentFragment);
        assertEquals("西游记", ((TextView) detail().getView().findViewById(R.id.text_album_title)).getText().toString());
    }

    @Test
    public void loadsOfOneListAtOnceEachGetTheWholeList() throws Exception {
        // The list is synchronized because the callbacks may arrive on other threads. A null
        // result records -1, so a lost list shows up as a mismatch against forty fives.
        List<Integer> sizes = java.util.Collections.synchronizedList(new ArrayList<Integer>());
        for (int i = 0; i < 40; i++) {
            Repository.loadBooks(data -> sizes.add(data == null ? -1 : data.size()), false);
        }
        StandIn.waitFor(() -> sizes.size() == 40);
        assertEquals(java.util.Collections.nCopies(40, 5), new ArrayList<Integer>(sizes));
    }

    @Test
    public void aCategoryListsItsBooksAndOpensADetail() throws Exception {
        start();
        // The home grid holds three categories. Tapping the first one reloads the same grid with
        // that category's two books, and tapping the second of those opens its detail.
        GridView categories = grid(HomePresenter.class);
        assertEquals(3, categories.getCount());
        tap(categories, 0);
        StandIn.waitFor(() -> names(categories).contains("水浒传"));
        assertEquals(2, categories.getCount());
        tap(categories, 1);
        assertEquals("水浒传", ((TextView) detail().getView().findViewById(R.id.text_album_title)).getText().toString());
    }

    @Test
    public void aSearchFindsByKeywordAndAnEmptyOneAsksNothing() throws Exception {
        start();
        View search = StandIn.find(activity.getWindow().getDecorView(), R.id.search_button).get(0);
        View page = (View) search.getParent().getParent();
        search.performClick();
        // ToastUtil.show posts to the main looper, so the toast exists only after the looper
        // idles.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertFalse(detail() instanceof SearchResultFragment);
        ((EditText) page.findViewById(R.id.search_input)).setText("西游");
        search.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(detail() instanceof SearchResultFragment);
        GridView found = grid(SearchResultPresenter.class);
        assertEquals(List.of("西游记"), names(found));
    }

    @Test
    public void theDetailsTabsFavouritePlayAndRangeDownload() throws Exception {
        // Set before starting, because download paths take SUPPORT_FORMAT when a task has no
        // format of its own.
        Constants.SUPPORT_FORMAT = "mp3";
        start();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, new ContentFragment(StandIn.book(101, "三国演义"))).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        View page = detail().getView();
        ((RadioButton) page.findViewById(R.id.sub_tab_chapters)).setChecked(true);
        ListView chapters = (ListView) page.findViewById(R.id.list_chapters);
        StandIn.waitFor(() -> chapters.getCount() == 12);
        assertTrue(page.findViewById(R.id.chapters_list).isShown());

        page.findViewById(R.id.btn_collect_favorite).performClick();
        // The check is given a new book that shares only the id, so the test expects favourites to
        // be matched by id.
        assertTrue(PlayHistoryStore.isFavorite(StandIn.book(101, "")));
        page.findViewById(R.id.btn_collect_favorite).performClick();
        assertFalse(PlayHistoryStore.isFavorite(StandIn.book(101, "")));

        ((RadioButton) page.findViewById(R.id.sub_tab_paged_chapters)).setChecked(true);
        // Twelve chapters make two pages here. Picking the first page shows a confirmation, and
        // confirming queues ten tasks for album 101.
        page.findViewById(R.id.tab_paged_chapters_unselect).performClick();
        GridView pages = (GridView) page.findViewById(R.id.grid_paged_chapters_all);
        assertEquals(2, pages.getCount());
        pages.performItemClick(null, 0, 0);
        assertTrue(activity.findViewById(R.id.alert_download).isShown());
        activity.findViewById(R.id.btn_sure_download_page_alert).performClick();
        assertEquals(10, DownloadStore.getInstance().getTasksByTid(101).size());

        page.findViewById(R.id.btn_load_more).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(detail() instanceof PlayerFragment);
        assertEquals(101, cc.bridetec.kuqi.cjsge.media.PlaybackState.mBookId);
    }

    @Test
    public void theMyTabListsFavouritesAndHistory() throws Exception {
        // Seeded before start, so the tabs find them on their first load.
        PlayHistoryStore.addFavorite(StandIn.book(104, "西游记"));
        PlayHistoryStore.addHistory(StandIn.book(103, "相声精选"));
        start();
        // The favourites and history grids are told apart by their adapter classes,
        // CategoryPresenter and CommentPresenter.
        StandIn.find(activity.getWindow().getDecorView(), R.id.tab_one).get(0).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        GridView favourites = grid(CategoryPresenter.class);
        assertEquals(List.of("西游记"), names(favourites));
        tap(favourites, 0);
        assertEquals("西游记", ((TextView) detail().getView().findViewById(R.id.text_album_title)).getText().toString());
        StandIn.find(activity.getWindow().getDecorView(), R.id.tab_two).get(0).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(List.of("相声精选"), names(grid(CommentPresenter.class)));
    }

    @Test
    public void theChannelFilterHidesItsBooks() throws Exception {
        // Minutes the app can't read leave the filter off, and the app starts.
        System.setProperty("umeng.FilterMins", "两天");
        // The private start only launches the activity and does not reset, so the property set
        // above is read. The next test's setUp removes every umeng. property.
        start();
        assertFalse(Constants.HAS_FILTER);
        System.setProperty("umeng.FilterMins", "60");
        System.setProperty("umeng.FilterMarket", "kuqi,sx");
        // An empty id between the bars is passed over.
        System.setProperty("umeng.FilterBooksId", "999||102");
        // A second activity is launched over the same process state, now with the filter
        // properties set. The first category, which lists 水浒传 without a filter, must then show
        // only 三国演义.
        start();
        GridView categories = grid(HomePresenter.class);
        tap(categories, 0);
        StandIn.waitFor(() -> names(categories).contains("三国演义"));
        assertEquals(List.of("三国演义"), names(categories));
    }
}
