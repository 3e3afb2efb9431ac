/*
 * Covers local audio: scanning a folder on external storage into a book that survives an app
 * restart, playing and deleting its chapters, and the rules of the save-folder picker. setUp
 * creates Audio/Stories holding two audio files and one image before the app starts, so a scan
 * should yield a two-chapter book named after the folder. Because several screens can hold views
 * with the same id, `shown` takes the last match, and `settle` commits fragment transactions and
 * then runs pending main-looper work. The picker tests read and write the `save_dir` and
 * `save_dir_parent` preferences through PrefUtil.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.StandIn;
import cc.bridetec.kuqi.cjsge.fragment.SaveDirFragment;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.media.Players;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.Chapter;
import cc.bridetec.kuqi.cjsge.store.ChapterStore;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalTest {
    private InitiateFragmentActivity activity;
    /**
     * The Audio/Stories folder created for each test; later checks build file paths from it.
     */
    private File book;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        book = new File(Environment.getExternalStorageDirectory(), "Audio/Stories");
        // mkdirs returns false if the folder already exists, so this assertion also needs empty
        // storage at the start of each test.
        assertTrue(book.mkdirs());
        // The image is created to check that only the two audio files count as chapters; 02.mp3 is
        // created first so that the order check below can tell name order apart from creation
        // order.
        for (String name : new String[] {"02.mp3", "01.aac", "cover.jpg"}) {
            assertTrue(new File(book, name).createNewFile());
        }
        activity = StandIn.startApp(null);
    }

    /**
     * Takes the last match in StandIn.find's order, which the tests treat as the view on the top
     * screen; it throws if no view has the id.
     */
    private View shown(int id) {
        List<View> views = StandIn.find(activity.getWindow().getDecorView(), id);
        return views.get(views.size() - 1);
    }

    /**
     * Transactions are committed first so that the fragments they add exist before the looper runs
     * the work those fragments post.
     */
    private void settle() {
        activity.getSupportFragmentManager().executePendingTransactions();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aScanKeepsTheBookAcrossARestartAndItsChapterPlays() throws Exception {
        shown(R.id.tab_four).performClick();
        settle();
        shown(R.id.record1).performClick();
        settle();
        ListView folders = (ListView) shown(R.id.browser_hint);
        FileBrowserController browser = (FileBrowserController) folders.getAdapter();
        // Stays -1 if the browser has no "Audio" entry, and getView then fails with that index.
        int audio = -1;
        for (int i = 0; i < browser.getCount(); i++) {
            if (browser.getFileItem(i).name.equals("Audio")) {
                audio = i;
            }
        }
        // Builds the row from the adapter directly instead of waiting for layout; clicking its
        // checkbox marks the Audio folder for scanning.
        View row = browser.getView(audio, null, folders);
        row.findViewById(R.id.item_checkbox).performClick();
        shown(R.id.browser_start).performClick();
        // The loading view must show at once, before the wait below sees it disappear when the
        // scan finishes.
        assertTrue(activity.findViewById(R.id.scan_loading).isShown());
        StandIn.waitFor(() -> !activity.findViewById(R.id.scan_loading).isShown());
        // Only the my-tab page stays: the scan screen and its browser level are popped.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // A new activity stands for the restart; the book must come back from ChapterStore, not
        // from the screens of the first run.
        activity = StandIn.startApp(null);
        List recent = ChapterStore.getInstance().getRecentList();
        assertEquals("Stories", ((BookModel) recent.get(0)).name);
        // Two chapters: the two audio files, with cover.jpg left out.
        assertEquals(2, ((BookModel) recent.get(0)).count);
        shown(R.id.tab_four).performClick();
        settle();
        ListView books = (ListView) shown(R.id.recent_list_empty);
        assertEquals(1, books.getCount());
        // A null view is enough here because the list's click handling uses only the position.
        books.performItemClick(null, 0, 0);
        settle();
        ListView chapters = (ListView) shown(2131230782);
        assertEquals(2, chapters.getCount());
        // The progress view stays hidden for a local book.
        assertTrue(!shown(R.id.chapter_progress_view).isShown());
        // 01.aac comes first although 02.mp3 was created first, so chapters are ordered by name.
        assertEquals("01.aac", ((Chapter) chapters.getItemAtPosition(0)).name);
        // Position 1 is 02.mp3, which the wait below matches by its full path at index 1 of the
        // play list.
        chapters.performItemClick(null, 1, 1);
        String played = new File(book, "02.mp3").getPath();
        StandIn.waitFor(() -> PlaybackState.mType == 3 && PlaybackState.mIndex == 1
                && played.equals(((Chapter) PlaybackState.mChapterList.get(1)).path) && Players.current() != null && Players.current().isPlaying());

        // A chapter whose file is gone gets a tip; a deleted row leaves the book.
        assertTrue(new File(book, "01.aac").delete());
        // Real time passes here because idling the looper does not move the wall clock, and the
        // second chapter click comes shortly after the first.
        Thread.sleep(2100);
        chapters.performItemClick(null, 0, 0);
        settle();
        assertEquals("该文件不存在或已删除", ShadowToast.getTextOfLatestToast());
        ChapterAdapter adapter = (ChapterAdapter) chapters.getAdapter();
        // A freshly built row for position 0, the missing 01.aac, is used to reach its delete
        // button.
        adapter.getView(0, null, chapters).findViewById(R.id.item_delete).performClick();
        // Only 02.mp3 remains stored for the book.
        assertEquals(1, ChapterStore.getInstance().getChapters((BookModel) recent.get(0)).size());
    }

    /**
     * The parent preference is written before the fragment is added, so the browser opens in that
     * folder; the adapter of the list found by its raw id is returned.
     */
    private FileBrowserPresenter openSaveDir(String parent) {
        PrefUtil.putString("save_dir_parent", parent);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new SaveDirFragment()).addToBackStack(null).commit();
        settle();
        return (FileBrowserPresenter) ((ListView) shown(2131230963)).getAdapter();
    }

    /**
     * Clicks the view with the raw id inside the first row named `name`, and fails with that name
     * when no entry matches.
     */
    private void pick(FileBrowserPresenter folders, String name) {
        for (int i = 0; i < folders.getCount(); i++) {
            if (folders.getEntry(i).name.equals(name)) {
                folders.getView(i, null, folders.listView).findViewById(2131230967).performClick();
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void aNewFolderFollowsTheNameRulesAndAConfirmNeedsAWritableFolder() {
        File root = Environment.getExternalStorageDirectory();
        FileBrowserPresenter folders = openSaveDir(root.getPath());
        // Each pair holds typed text and the toast it must produce: a name with a space, then an
        // empty name.
        String[][] names = {{"a b", "文件夹名称不能包含空格"}, {"", "文件夹名称不能为空"}};
        for (String[] name : names) {
            // Each round opens a new name dialog with the button of the raw id, and the latest
            // dialog is filled in.
            shown(2131230960).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) Shadows.shadowOf(dialog).getView()).setText(name[0]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(name[1], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("books");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(root, "books").isDirectory());
        // Confirms the choice; the new folder is expected to be selected, and its parent is kept.
        shown(2131230964).performClick();
        assertEquals(new File(root, "books").getPath(), PrefUtil.getString("save_dir", ""));
        assertEquals(root.getPath(), PrefUtil.getString("save_dir_parent", ""));

        // /proc/1 is not writable, even for root.
        folders = openSaveDir("/proc");
        pick(folders, "1");
        shown(2131230964).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The refusal toast appears, and save_dir below still holds the earlier choice.
        assertEquals("无法保存至此文件夹，请重设！", ShadowToast.getTextOfLatestToast());
        assertEquals(new File(root, "books").getPath(), PrefUtil.getString("save_dir", ""));
    }
}
