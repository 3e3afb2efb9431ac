/*
 * Drives the playback screens: the bottom player bar, the now-playing fragment, sleep timers,
 * error reports, sharing, the floating bubble and the headset button. setUp saves a play record
 * for book 102 at chapter index 1 (rid 10202) so that the bar has something to resume, and makes
 * every media source report 600000 ms. Tests tell what plays from the static PlaybackState and
 * Players.current(), tell exit signals from the broadcasts the shadow application recorded, and
 * tell reports and shares from log lines under fixed tags. `later` moves the main looper's clock,
 * while `click` waits real time, and the tests choose between them by whether the code under test
 * reads the looper clock or the wall clock.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.StandIn;
import cc.bridetec.kuqi.cjsge.data.PlayRecordStore;
import cc.bridetec.kuqi.cjsge.fragment.CollectFragment;
import cc.bridetec.kuqi.cjsge.fragment.PlayerFragment;
import cc.bridetec.kuqi.cjsge.fragment.SinaShareFragment;
import cc.bridetec.kuqi.cjsge.media.MediaBtnReceiver;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.media.Players;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.network.PlayHistoryStore;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PlayerScreensTest {
    private InitiateFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // Ten minutes of audio a chapter, so that nothing ends on its own while a test idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // A record for the second chapter (index 1, rid 10202) of book 102; the notification and
        // title checks expect "第二回" because of it.
        BookRecord last = new BookRecord();
        last.bookId = 102;
        last.id = 102;
        last.rid = 10202;
        last.index = 1;
        last.name = "水浒传";
        last.title = "水浒传";
        last.type = 2;
        PlayRecordStore.getInstance().save(last);
        activity = StandIn.startApp(null);
    }

    /**
     * Advances only the main looper's clock, which runs the delayed tasks falling due within it;
     * no real time passes.
     */
    private void later(int seconds) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The bar's buttons take a click only seconds after the last one, by the wall clock. */
    private void click(View button) throws InterruptedException {
        Thread.sleep(2100);
        button.performClick();
    }

    private void playFromTheBar() throws Exception {
        // The bar's play button resumes the saved record; the wait needs both the state flag and a
        // player that really plays.
        activity.findViewById(R.id.id_player_play_button).performClick();
        StandIn.waitFor(() -> PlaybackState.mPlaying && Players.current() != null
                && Players.current().isPlaying());
    }

    /**
     * Gathers the actions of every broadcast sent since the test began, so a check sees earlier
     * broadcasts as well.
     */
    private List<String> broadcasts() {
        List<String> actions = new java.util.ArrayList<String>();
        for (Intent intent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void theBarResumesTheLastBookAndItsButtonsChangeWhatPlays() throws Exception {
        View play = activity.findViewById(R.id.id_player_play_button);
        // The accessible word stays the same in both states, while the background drawable
        // switches between pause_style and play.
        assertEquals("播放/暂停", StandIn.word(play));
        playFromTheBar();
        assertEquals(10202, PlaybackState.mRid);
        android.app.NotificationManager notices = (android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Reads the notification that playback posts under this id; its ticker names the chapter
        // being played.
        assertTrue(Shadows.shadowOf(notices).getNotification(67329).tickerText.toString().startsWith("正在播放: 第二回"));
        StandIn.waitFor(() -> Shadows.shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.pause_style);
        assertEquals("播放/暂停", StandIn.word(play));
        // The next chapter of the book is rid 10203.
        click(activity.findViewById(R.id.id_player_next_button));
        StandIn.waitFor(() -> PlaybackState.mRid == 10203 && Players.current() != null && Players.current().isPlaying());
        click(play);
        StandIn.waitFor(() -> Players.current().isPaused());
        StandIn.waitFor(() -> Shadows.shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.play);
        assertEquals("播放/暂停", StandIn.word(play));
        // A drag inside the buffered part seeks there.
        SeekBar bar = (SeekBar) activity.findViewById(R.id.player_progress);
        // The drag is done only once the secondary progress is full, since only a drag inside the
        // buffered part seeks.
        StandIn.waitFor(() -> bar.getSecondaryProgress() == 100);
        // Calls the panel's listener around setProgress to imitate a user's drag from start to
        // release.
        MainPlayController.panel.onStartTrackingTouch(bar);
        bar.setProgress(50);
        MainPlayController.panel.onStopTrackingTouch(bar);
        StandIn.waitFor(() -> Players.current().getCurrentPosition() >= 30000);
    }

    @Test
    public void aNextPastTheEndOfAChangedListEndsTheLoadingMark() throws Exception {
        playFromTheBar();
        // Removes the now-playing screen and closes the quick panel so that the bar's next button
        // can be reached.
        StandIn.tap(nowPlaying().findViewById(R.id.play_remove));
        StandIn.tap(activity.findViewById(R.id.quickly_close));
        // Puts the index one past the last chapter, so that next has nothing left to play.
        PlaybackState.mIndex = PlaybackState.mChapterList.size();
        Thread.sleep(2100);
        StandIn.tap(activity.findViewById(R.id.id_player_next_button));
        // The loading mark must clear even though next found no chapter.
        StandIn.waitFor(() -> !activity.findViewById(R.id.common_tag).isShown());
    }

    @Test
    public void theNowPlayingScreenShowsTheChapterAndKeepsFavouriteAndSkipIntro() throws Exception {
        playFromTheBar();
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment player = activity.getSupportFragmentManager().findFragmentById(R.id.center_content);
        assertTrue(player instanceof PlayerFragment);
        View page = player.getView();
        // The chapter name is set asynchronously, so the test waits for it.
        StandIn.waitFor(() -> ((TextView) page.findViewById(R.id.currentname)).getText().toString().startsWith("第二回"));
        // Each button shows its word in each of its colours, and a tap on the word reaches it.
        View favourite = page.findViewById(R.id.btn_fav);
        View download = page.findViewById(R.id.btn_down);
        View skipIntro = page.findViewById(R.id.skip_intro_toggle);
        assertEquals("收藏", StandIn.word(favourite));
        assertEquals("下载", StandIn.word(download));
        assertEquals("跳过片头", StandIn.word(skipIntro));
        StandIn.tap(favourite);
        assertEquals("收藏", StandIn.word(favourite));
        // Favourite state is checked in PlayHistoryStore for book 102 under the key that
        // StandIn.book builds.
        assertTrue(PlayHistoryStore.isFavorite(StandIn.book(102, "")));
        StandIn.tap(favourite);
        assertFalse(PlayHistoryStore.isFavorite(StandIn.book(102, "")));
        StandIn.tap(download);
        assertEquals("下载", StandIn.word(download));

        StandIn.tap(skipIntro);
        assertTrue(activity.findViewById(R.id.skip_dialog).isShown());
        // Falls back to 10000 ms when the seek bar reports no duration yet.
        long duration = SeekBarController.getDuration() > 0 ? SeekBarController.getDuration() : 10000;
        StandIn.tap(activity.findViewById(R.id.skip_switch));
        SeekBar skip = (SeekBar) activity.findViewById(R.id.skip_seek);
        assertSame(skip, StandIn.topmost(skip));
        SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(skip).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(skip);
        listener.onProgressChanged(skip, 100, true);
        StandIn.tap(activity.findViewById(R.id.skip_apply));
        // For a 600000 ms duration: 100 × (1 + 120000) / 200 = 60000 ms in integer maths; with the
        // 10000 fallback it is 100 × 2001 / 200 = 1000.
        assertEquals(100 * (1 + duration / 5) / 200, PlayHistoryStore.getSkipHeadMs(102));
        assertTrue(StandIn.word(skipIntro).startsWith("跳过片头"));
        // With a saved skip the dialog opens on its slider, and 确定 closes it.
        StandIn.tap(skipIntro);
        // With a skip already saved, the slider is expected on top as soon as the dialog opens,
        // without the switch being tapped.
        assertSame(skip, StandIn.topmost(skip));
        StandIn.tap(activity.findViewById(R.id.skip_apply));
        assertFalse(activity.findViewById(R.id.skip_dialog).isShown());

        // A changed sleep setting is broadcast, and the screen's label follows it.
        AppSettings.SLEEP_TIME_COUNT = 5;
        // Idling delivers the broadcast to the screen's receiver, which rereads SLEEP_TIME_COUNT
        // for its label.
        activity.sendBroadcast(new Intent("cn.zenrevik.sleep_set"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5分钟后退出", ((TextView) page.findViewById(R.id.tetime1)).getText().toString());

        // Text typed into the error report ticks "other", and the report carries it.
        page.findViewById(R.id.btn_err).performClick();
        ((EditText) activity.findViewById(R.id.error_other_input)).setText("杂音");
        // The box is ticked by typing alone, with no tap on it.
        assertTrue(((CheckBox) activity.findViewById(R.id.error_other)).isChecked());
        activity.findViewById(R.id.error_submit).performClick();
        // Scans every log line under the tag, because the report need not be the last line
        // written.
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Umeng")) {
            sent |= item.msg.contains("\"other\":\"杂音\"");
        }
        assertTrue(sent);
        // A second report carries only its own choice.
        page.findViewById(R.id.btn_err).performClick();
        ((CheckBox) activity.findViewById(R.id.error_sound_poor)).setChecked(true);
        activity.findViewById(R.id.error_submit).performClick();
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("Umeng");
        // The second report is the last line under the tag, so only its own content is checked.
        String report = reports.get(reports.size() - 1).msg;
        assertTrue(report.contains("sound_poor") && !report.contains("other"));
    }

    /**
     * The screen is added with a back-stack entry so that back() removes it again.
     */
    private void open(Fragment screen) {
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, screen).addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private void back() {
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    @Test
    public void aOneMinuteSleepEndsPlaybackAndACustomZeroIsRefused() throws Exception {
        playFromTheBar();
        open(new CollectFragment());
        activity.findViewById(R.id.rb_time_custom).performClick();
        EditText minutes = (EditText) activity.findViewById(R.id.et_custom_time);
        // A zero is refused with a toast, and the field is cleared.
        minutes.setText("0");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.TIP_CUSTOM_TIME_ILLEGAL_0, ShadowToast.getTextOfLatestToast());
        assertEquals("", minutes.getText().toString());
        minutes.setText("1");
        // The typed minute count is applied as the screen is left, as the next assertion shows.
        back();
        assertEquals(1, AppSettings.SLEEP_TIME_COUNT);
        // Nothing is sent before the minute is up; 61 seconds of looper time then passes it.
        assertFalse(broadcasts().contains("kw.mingxi.exit"));
        later(61);
        assertTrue(broadcasts().contains("kw.mingxi.exit"));
        assertTrue(Shadows.shadowOf(StandIn.service(cc.bridetec.kuqi.cjsge.media.PlayService.class)).isStoppedBySelf());
    }

    /**
     * Commits pending transactions first so that the fragment in center_content is the current
     * now-playing screen.
     */
    private View nowPlaying() {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.center_content).getView();
    }

    @Test
    public void theEpisodeCountSetOnNowPlayingStopsAfterItsChapters() throws Exception {
        // One-second chapters so that chapters end while the looper clock moves.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        playFromTheBar();
        StandIn.tap(nowPlaying().findViewById(R.id.stop_collect_layout));
        // Picks the option that stops after two chapters.
        StandIn.tap(activity.findViewById(R.id.rb_sets_2));
        StandIn.tap(activity.findViewById(R.id.btn_sleep_sets_back));
        // Moves the looper one second per check until the exit broadcast appears.
        StandIn.waitFor(() -> {
            later(1);
            return broadcasts().contains("kw.mingxi.exit");
        });
        assertEquals(2, AppSettings.SLEEP_SETS_MODE);
        // Playback started at 10202 and stopped at 10203, i.e. after two chapters.
        assertEquals(10203, PlaybackState.mRid);
    }

    @Test
    public void nowPlayingOpenedAgainListensForTheSleepSettingOnce() throws Exception {
        playFromTheBar();
        StandIn.tap(nowPlaying().findViewById(R.id.play_remove));
        // Reopens now-playing from the bar; it then sits in main_third_layout.
        activity.findViewById(R.id.player_control_layout).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_third_layout) instanceof PlayerFragment);
        // Exactly one receiver for the sleep action, so reopening does not leave a second
        // registration behind.
        assertEquals(1, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("cn.zenrevik.sleep_set")).size());
    }

    @Test
    public void nowPlayingDownloadsItsOwnChapterWhenThePlayIndexIsPastTheBook() throws Exception {
        playFromTheBar();
        // An index past the end means the download can't take the chapter from the list by index.
        PlaybackState.mIndex = PlaybackState.mChapterList.size();
        StandIn.tap(nowPlaying().findViewById(R.id.btn_down));
        // The task for the playing rid 10202 is stored under book 102.
        assertEquals(102, cc.bridetec.kuqi.cjsge.download.DownloadStore.getInstance().getTask(10202).tid);
    }

    @Test
    public void nowPlayingSharesToTheNamedWeChatTargetAndListsTheBook() throws Exception {
        playFromTheBar();
        View page = nowPlaying();
        // Each pair holds a button label and the text that the share's log line must start with.
        for (String[] target : new String[][] {{"朋友圈", "moments"}, {"微信好友", "friend"}}) {
            StandIn.tap(page.findViewById(R.id.btn_share));
            android.view.ViewGroup share = (android.view.ViewGroup) activity.findViewById(R.id.play_share_layout);
            for (int i = 0; i < share.getChildCount(); i++) {
                // Share targets are matched by their label text, not by id.
                if (((TextView) share.getChildAt(i)).getText().toString().equals(target[0])) {
                    StandIn.tap(share.getChildAt(i));
                }
            }
            List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("WeChat");
            assertTrue(shared.get(shared.size() - 1).msg.startsWith(target[1]));
        }
        // 列表 closes now-playing and shows the book above the main screen, its chapters a tab away.
        StandIn.tap(page.findViewById(R.id.btn_list));
        View list = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getView();
        assertEquals("水浒传", ((TextView) list.findViewById(R.id.text_album_title)).getText().toString());
        StandIn.tap(list.findViewById(R.id.sub_tab_chapters));
        android.widget.ListView chapters = (android.widget.ListView) list.findViewById(R.id.list_chapters);
        // This book has three chapter rows in the test data.
        StandIn.waitFor(() -> chapters.getChildCount() == 3);
        assertSame(chapters, StandIn.topmost(chapters.getChildAt(0)));
    }

    @Test
    public void afterARestartTheBarsPlayKeepsTheBooksName() throws Exception {
        // The player's own record of the chapter it plays is what a new start resumes.
        playFromTheBar();
        StandIn.start();
        // Set again for the new run, so chapters keep their ten-minute length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        activity = StandIn.startApp(null);
        playFromTheBar();
        // Both the now-playing title and the first history entry must keep the book's name after
        // the restart.
        assertEquals("水浒传", ((TextView) nowPlaying().findViewById(R.id.title)).getText().toString());
        assertEquals("水浒传", PlayHistoryStore.getHistory().get(0).name);
    }

    @Test
    public void aWeiboPostAndItsDuplicate() {
        for (String expected : new String[] {"分享成功", "不能连续发送两次相同微博！"}) {
            // A new activity each round, so the duplicate check outlives the activity that made
            // the first post.
            SinaShareFragment share = Robolectric.buildActivity(SinaShareFragment.class).setup().get();
            share.findViewById(R.id.share_text_share).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aTapOnTheBubblePlaysTheLastBookThenPauses() throws Exception {
        // Inflating the layout with this raw id creates the bubble, which the class then exposes
        // statically.
        android.view.LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(2130903049, null);
        View bubble = cc.bridetec.kuqi.cjsge.bubble.BubbleLayout.getImgBubble();
        bubble.performClick();
        StandIn.waitFor(() -> PlaybackState.mRid == 10202 && Players.current() != null && Players.current().isPlaying());
        // The first tap on the bubble sets this flag.
        assertTrue(AppSettings.IS_BUBBLE_FIRST);
        bubble.performClick();
        StandIn.waitFor(() -> Players.current().isPaused());
    }

    /**
     * Sends a down event and then an up event for the headset key straight to the activity's
     * static receiver, with each time used as both the down time and the event time, and then runs
     * pending looper work.
     */
    private void press(long down, long up) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            long time = action == KeyEvent.ACTION_DOWN ? down : up;
            KeyEvent key = new KeyEvent(time, time, action, KeyEvent.KEYCODE_HEADSETHOOK, 0);
            InitiateFragmentActivity.mediaBtnReceiver.onReceive(activity,
                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key));
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDoubleClickOnTheHeadsetPlaysTheNextChapterAndAnUnplugPauses() throws Exception {
        playFromTheBar();
        long now = SystemClock.uptimeMillis();
        // The second press's down time comes 300 ms after the first one's, which the receiver
        // takes as a double click.
        press(now, now + 100);
        press(now + 300, now + 400);
        StandIn.waitFor(() -> PlaybackState.mRid == 10203 && Players.current() != null && Players.current().isPlaying());
        // A headset-plug broadcast with state 0 signals an unplug.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        StandIn.waitFor(() -> Players.current().isPaused());
    }
}
