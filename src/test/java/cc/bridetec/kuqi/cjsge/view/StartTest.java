/*
 * Checks the launcher screen on first start and after a change. The category tab must fill its
 * grid and show the player bar while the push and download services are started. The chosen tab
 * must survive a recreation. An intent carrying push extras must open a book's detail page. setUp
 * runs StandIn.start() and then StandIn.bindServices() before any activity is built.
 */
package cc.bridetec.kuqi.cjsge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.StandIn;
import cc.bridetec.kuqi.cjsge.chapterlist.MainTabController;
import cc.bridetec.kuqi.cjsge.download.DownloadService;
import cc.bridetec.kuqi.cjsge.fragment.ContentFragment;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.pushservice.MessageService;
import cc.bridetec.kuqi.cjsge.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: the launcher activity under Robolectric with the content server's stand-in.
 * It saves a picture of the screen to target/start.png and prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.bindServices();
    }

    /**
     * Walks the tree depth-first and appends the non-empty text of each visible TextView, buttons
     * and radio buttons included. An invisible view's whole subtree is skipped, so hidden pages
     * add nothing.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startsOnTheCategoryTabWithThePlayerBar() throws Exception {
        final InitiateFragmentActivity activity = Robolectric.buildActivity(InitiateFragmentActivity.class).setup().get();
        // The grid is found through the parent of catalog_back, which limits the book_list lookup
        // to that part of the screen.
        final GridView grid = (GridView) ((View) activity.findViewById(R.id.catalog_back).getParent()).findViewById(R.id.book_list);
        // Waits until the grid has items before they are counted.
        StandIn.waitFor(() -> grid.getCount() > 0);
        assertEquals(3, grid.getCount());
        View decor = activity.getWindow().getDecorView();
        StandIn.draw(activity, "start");
        List<String> shown = new ArrayList<String>();
        texts(decor, shown);
        System.out.println("Screen texts: " + shown);
        assertTrue(shown.contains("评书"));
        assertTrue(activity.findViewById(R.id.player_control_layout).isShown());
        // The download service is bound, and the push and play services are started.
        ShadowApplication app = Shadows.shadowOf(activity.getApplication());
        List<String> started = new ArrayList<String>();
        // Reads the started-service queue until it is empty, collecting each class name.
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(MessageService.class.getName()) && started.contains(DownloadService.class.getName()));
        // At least two service connections must be bound once the screen is up.
        assertTrue(app.getBoundServiceConnections().size() >= 2);
    }

    @Test
    public void theTabSurvivesARecreation() {
        ActivityController<InitiateFragmentActivity> controller = Robolectric.buildActivity(InitiateFragmentActivity.class).setup();
        ((RadioButton) controller.get().findViewById(R.id.search)).setChecked(true);
        // Ticking the search radio button switches the tab, and the recreated activity must
        // restore TAB_SEARCH.
        controller.recreate();
        TabHost tabs = (TabHost) controller.get().findViewById(android.R.id.tabhost);
        assertEquals(MainTabController.TAB_SEARCH, tabs.getCurrentTabTag());
        // The new screen's bar answers: with nothing played yet, 播放 says so.
        StandIn.tap(controller.get().findViewById(R.id.quickly_close));
        StandIn.tap(controller.get().findViewById(R.id.id_player_play_button));
        assertEquals(Constants.TIP_PLAYING_NONE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushIntentOpensTheBooksDetail() {
        // Only id and name are set; the name is what the detail page must show as its title.
        BookModel book = new BookModel();
        book.id = 102;
        book.name = "水浒传";
        // These are the same two extras that PushTest expects on a push notification's tap intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitiateFragmentActivity.class)
                .putExtra(Constants.PUSH_MESSAGE, Constants.OPEN_DETAIL).putExtra(Constants.PUSH_BOOK, book);
        InitiateFragmentActivity activity = Robolectric.buildActivity(InitiateFragmentActivity.class, intent).setup().get();
        // The detail opens as a ContentFragment in main_fragment_container straight from setup,
        // with no tap needed.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(shown instanceof ContentFragment);
        assertEquals("水浒传", ((TextView) shown.getView().findViewById(R.id.text_album_title)).getText().toString());
    }
}
