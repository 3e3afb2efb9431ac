/*
 * Drives the now-playing screen for one book. It binds the screen's buttons to itself, shows the
 * title, cover, current chapter and sleep-timer state, and hosts the skip-intro, error-report and
 * share overlays, which live in the activity layout. Construction runs initViews, which loads
 * stored settings and calls refreshChapters. refreshChapters reads the chapter list from
 * PlayHistoryStore, publishes it to PlaybackState and picks the current chapter by
 * PlaybackState.mIndex. While the screen is shown, registerPlayerListener hooks player events and
 * the sleep broadcast so that refresh runs again, and unregisterPlayerListener must undo it.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.App;
import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.analytics.Analytics;
import cc.bridetec.kuqi.cjsge.network.PlayHistoryStore;
import cc.bridetec.kuqi.cjsge.fragment.CollectFragment;
import cc.bridetec.kuqi.cjsge.fragment.ContentFragment;
import cc.bridetec.kuqi.cjsge.fragment.HistoryFragment;
import cc.bridetec.kuqi.cjsge.fragment.RankFragment;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.media.StateListener;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.model.Chapter;
import cc.bridetec.kuqi.cjsge.share.ShareHelper;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;
import cc.bridetec.kuqi.cjsge.wxapi.ShareSender;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlayingPanel
        implements android.view.View.OnClickListener, android.widget.SeekBar.OnSeekBarChangeListener, StateListener
{

    /**
     * With no back stack entries this does nothing. It is used both to close the playing screen
     * and to clear it before a list screen is shown.
     */
    public final void popBackStack()
    {
        android.support.v4.app.FragmentManager j1 = activity.getSupportFragmentManager();
        if(j1.getBackStackEntryCount() > 0)
        {
            // Pop the topmost back stack entry inclusively
            j1.popBackStack(j1.getBackStackEntryAt(j1.getBackStackEntryCount() - 1).getId(), 1);
        }
    }

    public final void registerPlayerListener()
    {
        // The new listener and the sleep receiver hold a reference to this panel, so pair this
        // call with unregisterPlayerListener.
        MainPlayController.getInstance(activity).setPlayEventListener(new PlayerEventListener(this));
        // The panel itself receives onOpen and onClose through StateListener.
        MainPlayController.getInstance(activity).setPlayStateListener(this);
        // sleepReceiver was built in initViews around a runnable that calls refreshSleepViews.
        activity.registerReceiver(sleepReceiver, new IntentFilter("cn.zenrevik.sleep_set"));
    }

    /**
     * Must follow a matching registerPlayerListener, because Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public final void unregisterPlayerListener()
    {
        MainPlayController.getInstance(activity).clearPlayEventListener();
        MainPlayController.getInstance(activity).clearPlayStateListener();
        activity.unregisterReceiver(sleepReceiver);
    }

    /** A chapter started: the screen shows it. */
    @Override
    public final void onOpen()
    {
        refreshChapters();
    }

    @Override
    public final void onClose()
    {
    }


    /**
     * Equals the 200 used as the skip seek bar's maximum and as the divisor in the skip-length
     * math.
     */
    public static final int PROGRESS_MAX = 200;
    private View rootView;
    private FragmentActivity activity;
    private TextView titleText;
    private TextView chapterText;
    private TextView chapterNameText;
    private ImageView coverImage;
    private ImageButton favButton;
    private ImageButton downloadButton;
    private TextView sleepByTimeText;
    private TextView sleepByChapterText;
    private Button skipIntroButton;
    private TextView skipIntroText;
    private TextView skipTimeText;
    private TextView totalTimeText;
    private SeekBar skipSeekBar;
    private Button skipToggleButton;
    private CheckBox voiceSmallCheck;
    private CheckBox soundPoorCheck;
    private CheckBox titleErrorCheck;
    CheckBox otherCheck;
    private EditText otherInput;
    private TextView errorChapterText;
    /**
     * Mirrors whether historyStore lists the book as a favorite. It is set in initViews and
     * flipped by toggleFavorite.
     */
    private boolean favorited;
    private PlayHistoryStore historyStore;
    private ShareHelper shareHelper;
    BookModel bookInfo;
    /**
     * Chapter last chosen by refreshChapters. Downloads and showSkipSettings fall back to it.
     */
    private Chapter chapter;
    /**
     * Set only by the BookRecord constructor, otherwise 0. refreshChapters uses it when
     * PlaybackState.mIndex is outside the loaded list.
     */
    private int chapterIndex;
    /**
     * Chapter display name without its audio extension, filled by chapterNameOf. It is shown in
     * the error dialog and sent in error reports.
     */
    private String chapterTitle;
    /**
     * Intro skip length in milliseconds; 0 means no skip.
     */
    public long skipHeadMs;
    /**
     * Chapter length in milliseconds, captured when the skip dialog opens; it scales the seek bar.
     */
    public long durationMs;
    /**
     * True while the skip switch in the dialog is off.
     */
    private boolean skipOff;
    /**
     * Insertion-ordered report entries. Each key maps to "T" or to the free text typed by the
     * user.
     */
    private Map errorReport;
    private OtherTextWatcher otherWatcher;
    private SleepReceiver sleepReceiver;
    /**
     * True only between touch start and stop on the skip seek bar.
     */
    private boolean seeking;

    /**
     * Both constructors set the same defaults before initViews, which needs historyStore ready.
     */
    public PlayingPanel(View rootView, FragmentActivity activity, BookModel bookInfo)
    {
        favorited = false;
        historyStore = new PlayHistoryStore();
        shareHelper = new ShareHelper();
        chapterTitle = "";
        skipHeadMs = 0L;
        durationMs = 0L;
        skipOff = true;
        errorReport = new LinkedHashMap();
        seeking = false;
        this.rootView = rootView;
        this.activity = activity;
        this.bookInfo = bookInfo;
        // Set here and cleared by the close and list buttons in onClick.
        AppSettings.VIEW_PLAYING_SHOWED = true;
        initViews();
    }

    /**
     * A BookRecord is assigned to bookInfo, so it is a BookModel. Its saved chapter index is taken
     * as well.
     */
    public PlayingPanel(View rootView, FragmentActivity activity, BookRecord book)
    {
        favorited = false;
        historyStore = new PlayHistoryStore();
        shareHelper = new ShareHelper();
        chapterTitle = "";
        skipHeadMs = 0L;
        durationMs = 0L;
        skipOff = true;
        errorReport = new LinkedHashMap();
        seeking = false;
        this.rootView = rootView;
        this.activity = activity;
        bookInfo = book;
        // Fallback chapter position for refreshChapters. The other constructor leaves it at 0.
        chapterIndex = book.index;
        AppSettings.VIEW_PLAYING_SHOWED = true;
        initViews();
    }

    /**
     * Strips a trailing .aac, .mp3 or .wma, so "Part 1.mp3" gives "Part 1". As a side effect the
     * result is stored in chapterTitle. A null chapter or name returns a single space and leaves
     * chapterTitle unchanged.
     */
    private String chapterNameOf(Chapter chapter1)
    {
        String s = " ";
        if(chapter1 != null && chapter1.name != null)
        {
            if(chapter1.name.endsWith(".aac") || chapter1.name.endsWith(".mp3") || chapter1.name.endsWith(".wma"))
            {
                // The last dot is the extension's, so "Vol.2.aac" gives "Vol.2".
                int i1 = chapter1.name.lastIndexOf('.');
                chapterTitle = chapter1.name.substring(0, i1);
                s = chapterTitle;
            } else
            {
                chapterTitle = chapter1.name;
                return chapterTitle;
            }
        }
        return s;
    }

    private void sendEventBroadcast(String action, int tid, int rid)
    {
        // The chapter's tid and rid travel as int extras on a broadcast with the given action.
        Intent intent = new Intent(action);
        intent.putExtra("tid", tid);
        intent.putExtra("rid", rid);
        activity.sendBroadcast(intent);
    }

    /**
     * The close button and the two sleep labels are bound whether or not there is a book. Every
     * book-specific view is looked up only when bookInfo is present; otherwise those fields stay
     * null and only a toast is shown.
     */
    private void initViews()
    {
        rootView.findViewById(R.id.play_remove).setOnClickListener(this);
        sleepByChapterText = (TextView)rootView.findViewById(R.id.tetime);
        sleepByTimeText = (TextView)rootView.findViewById(R.id.tetime1);
        // Made before the bookInfo check, so it is active even when no book was given; it is
        // registered only while the screen shows, by registerPlayerListener.
        sleepReceiver = new SleepReceiver(new Runnable() {
            public void run() {
                refreshSleepViews();
            }
        });
        if(bookInfo != null)
        {
            skipIntroButton = (Button)rootView.findViewById(R.id.skip_intro_toggle);
            skipIntroButton.setOnClickListener(this);
            // Skip length is stored per book id. A positive value shows the highlighted skip
            // status right away.
            skipHeadMs = historyStore.getSkipHeadMs(bookInfo.id);
            skipIntroText = (TextView)rootView.findViewById(R.id.skip_intro_hint);
            if(skipHeadMs > 0L)
            {
                showSkipStatus();
            }
            // skip_apply is looked up in the activity, not in rootView, like the other dialog
            // views.
            activity.findViewById(R.id.skip_apply).setOnClickListener(this);
            rootView.findViewById(R.id.btn_err).setOnClickListener(this);
            rootView.findViewById(R.id.btn_share).setOnClickListener(this);
            rootView.findViewById(R.id.btn_list).setOnClickListener(this);
            rootView.findViewById(R.id.stop_collect_layout).setOnClickListener(this);
            rootView.findViewById(R.id.tabScheduleLayout).setOnClickListener(this);
            favButton = (ImageButton)rootView.findViewById(R.id.btn_fav);
            favButton.setOnClickListener(this);
            downloadButton = (ImageButton)rootView.findViewById(R.id.btn_down);
            downloadButton.setOnClickListener(this);
            titleText = (TextView)rootView.findViewById(R.id.title);
            chapterText = (TextView)rootView.findViewById(R.id.listname);
            chapterNameText = (TextView)rootView.findViewById(R.id.currentname);
            coverImage = (ImageView)rootView.findViewById(R.id.cover);
            titleText.setText(bookInfo.name);
            if(historyStore.isFavorite(bookInfo))
            {
                favorited = true;
                favButton.setBackgroundResource(R.drawable.btn_player_fav_highlight);
            }
            // Type 3 books hide the favorite, download and error buttons along with their divider
            // lines. refreshChapters also keeps download disabled for them.
            if(bookInfo.type == 3)
            {
                favButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.btn_linefav).setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.btn_linedown).setVisibility(View.GONE);
                rootView.findViewById(R.id.btn_err).setVisibility(View.GONE);
            }
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(bookInfo.coverUrl, coverImage, App.getImageOptions());
            // Fills the chapter labels and download button state before any player event arrives.
            refreshChapters();
        } else
        {
            ToastUtil.show("\u6682\u65F6\u65E0\u6CD5\u8BFB\u53D6\u6B64\u4E66\u4FE1\u606F\uFF0C\u8BF7\u91CD\u65B0\u9009\u62E9\uFF01");
        }
    }

    /**
     * Shows one of three states, checked in order. A time countdown (SLEEP_TIME_COUNT minutes)
     * wins over a chapter count; with neither set, both labels show their default text. The active
     * option gets yellow text and a highlighted background, while the other is reset to white and
     * normal.
     */
    final void refreshSleepViews()
    {
        if(AppSettings.SLEEP_TIME_COUNT > 0)
        {
            sleepByTimeText.setText((new StringBuilder(String.valueOf(String.valueOf(AppSettings.SLEEP_TIME_COUNT)))).append("\u5206\u949F\u540E\u9000\u51FA").toString());
            sleepByTimeText.setTextColor(Color.parseColor("#ffcc00"));
            rootView.findViewById(R.id.tabScheduleLayout).setBackgroundResource(R.drawable.btn_playing_clock_highlight);
            sleepByChapterText.setText("\u5B9A\u96C6\u9000\u51FA");
            sleepByChapterText.setTextColor(Color.parseColor("#ffffff"));
            rootView.findViewById(R.id.stop_collect_layout).setBackgroundResource(R.drawable.btn_playing_stopcollect_normal);
            return;
        }
        if(AppSettings.SLEEP_SETS_MODE > 0)
        {
            // Remaining chapters is SLEEP_SETS_MODE minus SLEEP_SETS_COUNT. For example, mode 5
            // with 2 chapters played puts 3 before the suffix.
            sleepByChapterText.setText((new StringBuilder()).append(AppSettings.SLEEP_SETS_MODE - AppSettings.SLEEP_SETS_COUNT).append("\u96C6\u540E\u9000\u51FA").toString());
            sleepByChapterText.setTextColor(Color.parseColor("#ffcc00"));
            rootView.findViewById(R.id.stop_collect_layout).setBackgroundResource(R.drawable.btn_playing_stopcollect_highlight);
            sleepByTimeText.setText("\u5B9A\u65F6\u9000\u51FA");
            sleepByTimeText.setTextColor(Color.parseColor("#ffffff"));
            rootView.findViewById(R.id.tabScheduleLayout).setBackgroundResource(R.drawable.btn_playing_clock_normal);
            return;
        } else
        {
            sleepByChapterText.setText("\u5B9A\u96C6\u9000\u51FA");
            sleepByChapterText.setTextColor(Color.parseColor("#ffffff"));
            rootView.findViewById(R.id.tabScheduleLayout).setBackgroundResource(R.drawable.btn_playing_clock_normal);
            rootView.findViewById(R.id.stop_collect_layout).setBackgroundResource(R.drawable.btn_playing_stopcollect_normal);
            sleepByTimeText.setText("\u5B9A\u65F6\u9000\u51FA");
            sleepByTimeText.setTextColor(Color.parseColor("#ffffff"));
            return;
        }
    }

    /**
     * Resets the error dialog each time it opens. It shows the current chapterTitle and clears all
     * four checkboxes and the free-text field, so earlier choices never reappear.
     */
    private void initErrorViews()
    {
        errorChapterText = (TextView)activity.findViewById(R.id.error_chapter);
        errorChapterText.setText(chapterTitle);
        activity.findViewById(R.id.error_close).setOnClickListener(this);
        activity.findViewById(R.id.error_submit).setOnClickListener(this);
        voiceSmallCheck = (CheckBox)activity.findViewById(R.id.error_voice_small);
        soundPoorCheck = (CheckBox)activity.findViewById(R.id.error_sound_poor);
        titleErrorCheck = (CheckBox)activity.findViewById(R.id.error_title);
        otherCheck = (CheckBox)activity.findViewById(R.id.error_other);
        otherInput = (EditText)activity.findViewById(R.id.error_other_input);
        otherInput.setText("");
        voiceSmallCheck.setChecked(false);
        soundPoorCheck.setChecked(false);
        titleErrorCheck.setChecked(false);
        otherCheck.setChecked(false);
        // One watcher at a time, however often the dialog opens.
        otherInput.removeTextChangedListener(otherWatcher);
        otherWatcher = new OtherTextWatcher(otherCheck);
        otherInput.addTextChangedListener(otherWatcher);
    }

    private void showSkipSettings()
    {
        // The player's duration comes first. The fallback is the chapter's stored duration
        // multiplied by 1000.
        durationMs = SeekBarController.getDuration();
        if(durationMs <= 0L && chapter != null)
        {
            durationMs = 1000 * chapter.duration;
        }
        // With no positive duration, the seek bar math has nothing to scale by, so only a toast is
        // shown and the dialog stays hidden.
        if(durationMs <= 0L)
        {
            ToastUtil.show("\u8BF7\u5148\u64AD\u653E\u6B64\u6B4C\u66F2\uFF0C\u624D\u80FD\u8FDB\u884C\u8BBE\u7F6E");
            return;
        }
        activity.findViewById(R.id.skip_dialog).setVisibility(View.VISIBLE);
        skipToggleButton = (Button)activity.findViewById(R.id.skip_switch);
        skipToggleButton.setOnClickListener(this);
        skipTimeText = (TextView)activity.findViewById(R.id.skip_head_txt);
        totalTimeText = (TextView)activity.findViewById(R.id.skip_total_txt);
        skipSeekBar = (SeekBar)activity.findViewById(R.id.skip_seek);
        skipSeekBar.setOnSeekBarChangeListener(this);
        skipSeekBar.setMax(200);
        if(skipHeadMs > 0L)
        {
            skipToggleButton.setBackgroundResource(R.drawable.switch_on);
            skipOff = false;
            // The seek bar covers at most a fifth of the chapter's duration
            int i1 = (int)(skipHeadMs * 200L / (1L + durationMs / 5L));
            skipSeekBar.setProgress(i1);
            activity.findViewById(R.id.skip_head_layout).setVisibility(View.VISIBLE);
            // The total label shows the end of the seek range, not the full chapter length.
            totalTimeText.setText(ToastUtil.formatTime(1L + durationMs / 5L));
            skipTimeText.setText(ToastUtil.formatTime(skipHeadMs));
            return;
        } else
        {
            activity.findViewById(R.id.skip_head_layout).setVisibility(View.GONE);
            skipToggleButton.setBackgroundResource(R.drawable.switch_off);
            skipOff = true;
            return;
        }
    }

    /**
     * Highlights the skip button and appends the formatted skip length to the hint. It runs at
     * startup when a stored skip exists and after a positive skip is applied.
     */
    private void showSkipStatus()
    {
        skipIntroButton.setBackgroundResource(R.drawable.btn_skip_intro_highlight);
        skipIntroText.setTextColor(Color.parseColor("#ffcc00"));
        skipIntroText.setText((new StringBuilder("\u8DF3\u8FC7\u7247\u5934")).append(ToastUtil.formatTime(skipHeadMs)).toString());
    }

    /**
     * Needs showSkipSettings to have run first, because that method set skipToggleButton,
     * skipSeekBar and the labels.
     */
    private void toggleSkip()
    {
        skipOff = !skipOff;
        if(skipOff)
        {
            skipToggleButton.setBackgroundResource(R.drawable.switch_off);
            // Turning off clears the stored skip and skipHeadMs at once. Turning on stores
            // nothing; a value is saved only by skip_apply with a positive length.
            historyStore.clearSkipHead(bookInfo.id);
            activity.findViewById(R.id.skip_head_layout).setVisibility(View.GONE);
            skipHeadMs = 0L;
            return;
        } else
        {
            skipToggleButton.setBackgroundResource(R.drawable.switch_on);
            activity.findViewById(R.id.skip_head_layout).setVisibility(View.VISIBLE);
            // Uses the same range formula as showSkipSettings, for example 600000 ms gives 120001
            // ms.
            totalTimeText.setText(ToastUtil.formatTime(1L + durationMs / 5L));
            skipTimeText.setText("00:00");
            skipSeekBar.setProgress(0);
            return;
        }
    }

    /**
     * Button image, store and toast change together, so the button always matches what is stored.
     * Removal goes by book id, while adding stores the whole book.
     */
    private void toggleFavorite()
    {
        if(favorited)
        {
            favButton.setBackgroundResource(R.drawable.btn_player_fav_normal);
            historyStore.removeFavorite(bookInfo.id);
            ToastUtil.show("\u5DF2\u53D6\u6D88\u6536\u85CF");
            favorited = false;
            return;
        } else
        {
            favButton.setBackgroundResource(R.drawable.btn_player_fav_highlight);
            historyStore.addFavorite(bookInfo);
            ToastUtil.show("\u6536\u85CF\u6210\u529F");
            favorited = true;
            return;
        }
    }

    /**
     * Binds the three share targets each time the overlay opens. Each target's click hides the
     * overlay again in onClick.
     */
    private void showShareOptions()
    {
        activity.findViewById(R.id.share_wpyq).setOnClickListener(this);
        activity.findViewById(R.id.share_wpf).setOnClickListener(this);
        activity.findViewById(R.id.share_qqkj).setOnClickListener(this);
        activity.findViewById(R.id.play_share_layout).setVisibility(View.VISIBLE);
    }

    private void submitErrorReport()
    {
        // Without a network this returns before closing the dialog, so the user's choices stay in
        // place.
        if(!NetworkUtil.isNetworkAvailable())
        {
            ToastUtil.show("\u8BF7\u68C0\u67E5\u662F\u5426\u6709\u53EF\u7528\u7F51\u7EDC\uFF01");
            return;
        }
        // Cleared first so keys from an earlier submit don't carry over.
        errorReport.clear();
        if(voiceSmallCheck.isChecked())
        {
            errorReport.put("voice_small", "T");
        }
        if(soundPoorCheck.isChecked())
        {
            errorReport.put("sound_poor", "T");
        }
        if(titleErrorCheck.isChecked())
        {
            errorReport.put("title_error", "T");
        }
        if(otherCheck.isChecked())
        {
            // "other" carries the typed text when any was entered, and "T" otherwise.
            if(otherInput != null && otherInput.length() > 0)
            {
                errorReport.put("other", otherInput.getText().toString());
            } else
            {
                errorReport.put("other", "T");
            }
        }
        // With nothing checked, "no_choose" is added so the sent report is never empty.
        if(!voiceSmallCheck.isChecked() && !soundPoorCheck.isChecked() && !titleErrorCheck.isChecked() && !otherCheck.isChecked())
        {
            errorReport.put("no_choose", "T");
        }
        activity.findViewById(R.id.error_report_layout).setVisibility(View.GONE);
        sendErrorReport();
    }

    /**
     * Builds a nested JSON object {label: {bookName, bookId, chapterName, rid, index, errorlist}}
     * from PlaybackState and the report map. It sends that object as the value of one analytics
     * event whose name is the same label. A JSON failure is only printed, after the sending toast
     * has already shown.
     */
    private void sendErrorReport()
    {
        ToastUtil.show("\u53D1\u9001\u4E2D~");
        try
        {
            JSONObject jsonobject = new JSONObject();
            String s;
            // Copies every map entry into errorlist. Every value put in the map is a String, so
            // the cast holds.
            for(Iterator iterator = errorReport.keySet().iterator(); iterator.hasNext(); jsonobject.put(s, (String)errorReport.get(s)))
            {
                s = (String)iterator.next();
            }

            JSONObject jsonobject1 = new JSONObject();
            jsonobject1.put("bookName", PlaybackState.mBookTitle);
            jsonobject1.put("bookId", PlaybackState.mBookId);
            // The chapter name comes from chapterTitle, the one set by the last refreshChapters,
            // not from PlaybackState.
            jsonobject1.put("chapterName", chapterTitle);
            jsonobject1.put("rid", PlaybackState.mRid);
            jsonobject1.put("index", PlaybackState.mIndex);
            jsonobject1.put("errorlist", jsonobject);
            JSONObject jsonobject2 = new JSONObject();
            jsonobject2.put("\u7ea0\u9519\u4fe1\u606f", jsonobject1);
            AnalyticsLogger.logEventWithValue("\u7ea0\u9519\u4fe1\u606f", jsonobject2.toString());
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Prefers the chapter at PlaybackState.mIndex in the global list. When that index is outside
     * the list, it falls back to the panel's own chapter. Afterwards the button is highlighted and
     * disabled; refreshChapters re-enables it unless the chapter's downloadState is 1 or 2.
     */
    private void downloadChapters()
    {
        if(!NetworkUtil.isNetworkAvailable())
        {
            ToastUtil.show(activity.getResources().getString(0x7f050074));
        } else
        {
            // The mobile-data tip is checked before the download starts.
            showMobileTip();
            if(PlaybackState.mChapterList != null && PlaybackState.mIndex >= 0 && PlaybackState.mIndex < PlaybackState.mChapterList.size())
            {
                historyStore.startDownload(null, (Chapter)PlaybackState.mChapterList.get(PlaybackState.mIndex), bookInfo, new DownloadResultCallback(this));
                sendEventBroadcast("kw.mingxi.download.start", ((Chapter)PlaybackState.mChapterList.get(PlaybackState.mIndex)).tid, ((Chapter)PlaybackState.mChapterList.get(PlaybackState.mIndex)).rid);
            } else
            if(chapter != null)
            {
                historyStore.startDownload(null, chapter, bookInfo, new DownloadResultCallback(this));
                sendEventBroadcast("kw.mingxi.download.start", chapter.tid, chapter.rid);
            }
            if(PlaybackState.mChapterList != null || chapter != null)
            {
                // Shows the progress bar and clears the detail-download flag whenever a list or a
                // chapter is present.
                activity.findViewById(R.id.progressbar_layout).setVisibility(View.VISIBLE);
                AppSettings.IS_CLICK_BOOKDETAIL_DOWNLOAD = false;
                downloadButton.setBackgroundResource(R.drawable.btn_download_highlight);
                downloadButton.setClickable(false);
                ToastUtil.show(activity.getResources().getString(0x7f050075));
                return;
            }
        }
    }

    /**
     * Toasts only on a mobile network while PLAY_MOBILE_TIP is false. Setting the flag keeps the
     * tip from repeating until it is cleared.
     */
    private void showMobileTip()
    {
        if(!AppSettings.PLAY_MOBILE_TIP && NetworkUtil.isMobileNetwork(activity))
        {
            ToastUtil.show(activity.getResources().getString(0x7f050072));
            AppSettings.PLAY_MOBILE_TIP = true;
        }
    }

    /**
     * Runs at init, from onOpen and on player events for this book, and reloads the list from the
     * store each time. With a missing or empty list it only toasts and keeps the previous chapter
     * and button state.
     */
    public final void refreshChapters()
    {
        refreshSleepViews();
        List chapters = historyStore.loadChapters(bookInfo);
        if(chapters != null && chapters.size() > 0)
        {
            PlaybackState.mChapterList = chapters;
            // With a valid global index, the header comes from PlaybackState. Otherwise it comes
            // from the book's listName, and the chapter from chapterIndex.
            if(PlaybackState.mIndex >= 0 && PlaybackState.mIndex < chapters.size())
            {
                chapter = (Chapter)chapters.get(PlaybackState.mIndex);
                chapterText.setText(PlaybackState.getCurrentChapterTitle());
                chapterNameText.setText(chapterNameOf(chapter));
            } else
            {
                if(bookInfo.listName != null)
                {
                    chapterText.setText(bookInfo.listName);
                }
                chapter = (Chapter)chapters.get(chapterIndex);
                chapterNameText.setText(chapterNameOf(chapter));
            }
            // States 1 and 2, and every type 3 book, keep download disabled; any other state
            // re-enables it.
            if(chapter.downloadState == 1 || chapter.downloadState == 2 || bookInfo.type == 3)
            {
                downloadButton.setBackgroundResource(R.drawable.btn_download_highlight);
                downloadButton.setClickable(false);
            } else
            {
                downloadButton.setBackgroundResource(R.drawable.btn_download_normal);
                downloadButton.setClickable(true);
            }
        } else
        {
            ToastUtil.show("\u65E0\u6CD5\u8BFB\u53D6\u6B64\u4E66\u6587\u4EF6\uFF0C\u8BF7\u68C0\u67E5sd\u5361\uFF01");
        }
    }

    /**
     * Adds rather than replaces, and records a back stack entry, so popBackStack removes the
     * fragment again.
     */
    public final void showFragment(int containerViewId, Fragment fragment)
    {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(containerViewId, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public final void onClick(View view)
    {
        // One handler serves every bound view, dispatching by id; unknown ids are ignored.
        int id = view.getId();
        switch(id)
        {

        default:
            return;

        case R.id.play_remove:
            // The showing flag is cleared before the screen is popped.
            AppSettings.VIEW_PLAYING_SHOWED = false;
            popBackStack();
            return;

        case R.id.tabScheduleLayout:
            // Stacked inside the playing screen's content area, so back returns here.
            showFragment(R.id.playing_content, new CollectFragment());
            AnalyticsLogger.logEventWithValue("PlayingToSleepSetEvent", "\u65F6\u95F4\u8BBE\u5B9A");
            return;

        case R.id.stop_collect_layout:
            // Like the clock tile, but opens HistoryFragment in the same area.
            showFragment(R.id.playing_content, new HistoryFragment());
            AnalyticsLogger.logEventWithValue("PlayingToSleepSetEvent", "\u96C6\u6570\u8BBE\u5B9A");
            return;

        case R.id.btn_list:
            // Pops the playing screen, then shows the list above the main screen: RankFragment for
            // type 3 books, ContentFragment for all others.
            popBackStack();
            AppSettings.VIEW_LIST_SHOWED = true;
            AppSettings.VIEW_PLAYING_SHOWED = false;
            if(bookInfo.type == 3)
            {
                RankFragment rankfragment = new RankFragment(bookInfo, true);
                rankfragment.tag = "\u6700\u8FD1\u6536\u542C";
                showFragment(R.id.main_fragment_container, rankfragment);
                return;
            } else
            {
                ContentFragment contentfragment = new ContentFragment(bookInfo);
                contentfragment.tag = "\u6700\u8FD1\u6536\u542C";
                showFragment(R.id.main_fragment_container, contentfragment);
                return;
            }

        case R.id.btn_down:
            downloadChapters();
            return;

        case R.id.btn_fav:
            toggleFavorite();
            return;

        case R.id.btn_share:
            showShareOptions();
            return;

        case R.id.skip_switch:
            toggleSkip();
            return;

        case R.id.skip_apply:
            // A positive length is stored and shown. Zero clears the store and resets the hint to
            // its plain text, and the dialog closes either way.
            if(skipHeadMs > 0L)
            {
                historyStore.setSkipHead(bookInfo.id, skipHeadMs);
                showSkipStatus();
                AnalyticsLogger.logEventWithValue("StartTimeSettingEvent", "\u6210\u529F\u8BBE\u7F6E\u8DF3\u8FC7\u5E7F\u544A\u7247\u957F");
            } else
            {
                historyStore.clearSkipHead(bookInfo.id);
                skipIntroButton.setBackgroundResource(R.drawable.btn_skip_intro_normal);
                skipIntroText.setTextColor(Color.parseColor("#ffffff"));
                skipIntroText.setText("\u8DF3\u8FC7\u7247\u5934");
            }
            activity.findViewById(R.id.skip_dialog).setVisibility(View.GONE);
            return;

        case R.id.skip_intro_toggle:
            // Opens only if a duration is known; the analytics event is logged either way.
            showSkipSettings();
            AnalyticsLogger.logEventWithValue("StartTimeSettingEvent", "\u6253\u5F00\u8BBE\u7F6E\u7A97\u53E3");
            return;

        case R.id.share_wpyq:
            // Each share target hides the overlay before sharing the cover URL.
            activity.findViewById(R.id.play_share_layout).setVisibility(View.GONE);
            ShareSender.share(false, bookInfo.coverUrl);
            return;

        case R.id.share_wpf:
            activity.findViewById(R.id.play_share_layout).setVisibility(View.GONE);
            ShareSender.share(true, bookInfo.coverUrl);
            return;

        case R.id.share_qqkj:
            activity.findViewById(R.id.play_share_layout).setVisibility(View.GONE);
            shareHelper.share(bookInfo.coverUrl);
            return;

        case R.id.error_submit:
            submitErrorReport();
            return;

        case R.id.btn_err:
            // The dialog is reset before it becomes visible.
            initErrorViews();
            activity.findViewById(R.id.error_report_layout).setVisibility(View.VISIBLE);
            return;

        case R.id.error_close:
            activity.findViewById(R.id.error_report_layout).setVisibility(View.GONE);
            return;
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only touch drags with a known duration change skipHeadMs. fromUser excludes the
        // setProgress calls in showSkipSettings and toggleSkip, and seeking excludes changes made
        // without touch tracking.
        if(durationMs <= 0L || !fromUser || !seeking)
        {
            return;
        } else
        {
            // Inverse of the mapping in showSkipSettings. Progress 49 on a 600000 ms chapter gives
            // 49*120001/200 = 29400 ms.
            long l1 = (progress * (1L + durationMs / 5L)) / 200L;
            skipTimeText.setText(ToastUtil.formatTime(l1));
            skipHeadMs = l1;
            return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
        // Paired with onStopTrackingTouch, the two bound the window in which onProgressChanged may
        // write skipHeadMs.
        seeking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
        seeking = false;
    }
}
