/*
 * Drives the now-playing panel for one book: it binds the panel's views, shows the book name,
 * cover, current chapter and sleep-exit state, and handles the favorite, download, share,
 * error-report and skip-intro actions. Most of the state it reads lives elsewhere: PlayerManager's
 * static chapter list, index and book fields, AppSettings flags, and per-book records in
 * BookDataManager. Both constructors end in bindViews, which loads the saved skip-intro time and
 * calls refreshChapterList. PlayerEventListener calls refreshChapterList again as playback of this
 * book moves on. The skip-intro, error and share panels are looked up through the activity rather
 * than the panel root, and each is wired only when its button is pressed.
 */
package cn.zenrevik.mingxi.controller;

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
import cn.zenrevik.mingxi.R;
import cc.bridetec.kuqi.cjsge.analytics.Analytics;
import cc.bridetec.kuqi.cjsge.chapterlist.OtherTextWatcher;
import cc.bridetec.kuqi.cjsge.chapterlist.SeekBarController;
import cc.bridetec.kuqi.cjsge.chapterlist.SleepReceiver;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.model.Chapter;
import cc.bridetec.kuqi.cjsge.fragment.ContentFragment;
import cc.bridetec.kuqi.cjsge.fragment.RankFragment;
import cc.bridetec.kuqi.cjsge.fragment.HistoryFragment;
import cc.bridetec.kuqi.cjsge.fragment.CollectFragment;
import cc.bridetec.kuqi.cjsge.network.PlayHistoryStore;
import cc.bridetec.kuqi.cjsge.share.ShareHelper;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.wxapi.ShareSender;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlayerPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Resolution of the skip-intro slider: progress p stands for p * (bookDuration / 5 + 1) /
	 * PROGRESS_MAX, so the slider spans only about the first fifth of the chapter.
	 */
	public static final int PROGRESS_MAX = 200;

	private View rootView;
	private FragmentActivity activity;
	/**
	 * Package-private so PlayerEventListener can compare book ids; when it is null, bindViews
	 * leaves every book view unbound.
	 */
	BookModel book;

	// 书籍
	private ImageView coverImage; // 大图片
	/**
	 * Chosen by refreshChapterList; initSkipPanel falls back to its duration, and startDownload
	 * falls back to it when PlayerManager has no chapter list.
	 */
	private Chapter currentChapter;
	private TextView totalTimeText;
	private Button skipHeadButton;
	private Button skipAdButton;
	private TextView skipTimeText;
	private SeekBar progressSeekBar;
	private TextView chapterCountText;// 第17/38集
	private TextView bookNameText;// 大话西游
	private TextView sleepCountText;// 2集后退出
	private TextView sleepTimeText;// 定时退出
	private TextView chapterNameText;// 章节名，比如第一集
	private TextView skipHeadText;// 跳过片头
	private ImageButton downloadButton;// 下载按钮
	private ImageButton favoriteButton;
	/**
	 * Mirrors the stored favorite state read in bindViews; toggleFavorite always flips this flag,
	 * the icon and the database together.
	 */
	private boolean favorited = false;// 是否收藏
	private PlayHistoryStore dataManager = new PlayHistoryStore();
	private ShareHelper shareHelper = new ShareHelper();
	private SleepReceiver sleepReceiver;
	private OtherTextWatcher otherErrorWatcher;

	// 播放
	private String chapterName = "";

	// 跳过片头
	public long skipHeadTime = 0;
	/**
	 * Chapter length used to scale the slider, set by initSkipPanel; skipHeadTime holds the chosen
	 * skip point, which is loaded per book in bindViews, changed by slider drags and saved when
	 * skip_btn is pressed.
	 */
	public long bookDuration = 0;
	/**
	 * True means no skip point is in effect; initSkipPanel clears it when a saved time exists, and
	 * toggleSkipHead flips it.
	 */
	private boolean skipHeadEnabled = true;

	// 纠错
	private CheckBox voiceSmallBox, soundPoorBox, titleErrorBox;
	CheckBox otherErrorBox;
	private EditText otherErrorEdit;
	/**
	 * Cleared and refilled on every submit, so earlier choices never leak into a later report.
	 */
	private Map errorParams = new LinkedHashMap();
	private TextView errorChapterText;

	/**
	 * Left at 0 by the Book constructor and set from BookInfo.playIndex by the other one;
	 * refreshChapterList uses it only when PlayerManager.mIndex is out of range.
	 */
	private int chapterIndex;

	public PlayerPanel(View panel, FragmentActivity _activity, BookModel book) {
		rootView = panel;
		activity = _activity;
		this.book = book;
		// Marks the playing view as shown; the backBtn and book_detail_btn clicks clear it again.
		AppSettings.VIEW_PLAYING_SHOWED = true;
		bindViews();
	}

	public PlayerPanel(View panel, FragmentActivity _activity, BookRecord bookInfo) {
		rootView = panel;
		activity = _activity;
		// The BookInfo serves as the book itself, and its play index becomes the fallback chapter.
		book = bookInfo;
		chapterIndex = bookInfo.index;
		AppSettings.VIEW_PLAYING_SHOWED = true;
		bindViews();
	}

	/**
	 * Strips only a trailing .aac, .mp3 or .wma, cutting at the last dot, so "part.1.mp3" gives
	 * "part.1" while "part.1.ogg" stays whole; a null chapter or file name gives a single space.
	 * The result is also stored in chapterName.
	 */
	private String getChapterName(Chapter chapter) {
		if (chapter != null && chapter.name != null) {
			if (chapter.name.endsWith(".aac") || chapter.name.endsWith(".mp3") || chapter.name.endsWith(".wma")) {// 截掉后缀名
				int pos = chapter.name.lastIndexOf('.');
				chapterName = chapter.name.substring(0, pos);
			} else {
				chapterName = chapter.name;
			}
		} else {
			chapterName = " ";
		}
		return chapterName;
	}

	/**
	 * Broadcasts the given action with the chapter's tid and rid as int extras; startDownload uses
	 * it to announce a new download.
	 */
	private void sendChapterBroadcast(String action, int tid, int rid) {
		Intent intent = new Intent(action);
		intent.putExtra("tid", tid);
		intent.putExtra("rid", rid);
		activity.sendBroadcast(intent);
	}

	/**
	 * The sleep texts and the cn.zenrevik.sleep_set receiver are set up even without a book;
	 * everything else needs one. refreshChapterList runs last because it writes to the count, name
	 * and download views bound before it.
	 */
	private void bindViews() {
		rootView.findViewById(R.id.backBtn).setOnClickListener(this);

		// 睡眠设定
		sleepCountText = (TextView) rootView.findViewById(R.id.sleep_count_text);
		sleepTimeText = (TextView) rootView.findViewById(R.id.sleep_time_text);
		// Registered only while the panel shows, by addPlayerListener.
		sleepReceiver = new SleepReceiver(new Runnable() {
			public void run() {
				refreshSleepButtons();
			}
		});

		if (book != null) {
			skipHeadButton = (Button) rootView.findViewById(R.id.skip_head_button);
			skipHeadButton.setOnClickListener(this);
			// A stored time above 0 marks the skip-intro button as active straight away.
			skipHeadTime = dataManager.getSkipHeadMs(book.id);
			skipHeadText = (TextView) rootView.findViewById(R.id.skip_head_text);
			if (skipHeadTime > 0) {
				showSkipHeadTime();
			}
			// skip_btn sits in the activity layout with the skip panel, not under the panel root.
			activity.findViewById(R.id.skip_btn).setOnClickListener(this);

			rootView.findViewById(R.id.error_btn).setOnClickListener(this);
			rootView.findViewById(R.id.share_btn).setOnClickListener(this);
			rootView.findViewById(R.id.book_detail_btn).setOnClickListener(this);

			rootView.findViewById(R.id.sleep_set_count).setOnClickListener(this);
			rootView.findViewById(R.id.sleep_set_time).setOnClickListener(this);

			favoriteButton = (ImageButton) rootView.findViewById(R.id.favorite_button);
			favoriteButton.setOnClickListener(this);
			downloadButton = (ImageButton) rootView.findViewById(R.id.download_button);
			downloadButton.setOnClickListener(this);

			// 书名、章节数、章节名、大图片
			bookNameText = (TextView) rootView.findViewById(R.id.book_name_text);
			chapterCountText = (TextView) rootView.findViewById(R.id.player_chapter_count_text);
			chapterNameText = (TextView) rootView.findViewById(R.id.play_chapter_name_text);
			coverImage = (ImageView) rootView.findViewById(R.id.cover_image);

			bookNameText.setText(book.name);

			// 是否收藏
			if (dataManager.isFavorite(book)) {
				favorited = true;
				favoriteButton.setBackgroundResource(R.drawable.facored);
			}

			// 类型 3 不显示收藏、下载和纠错
			if (book.type == 3) {
				favoriteButton.setVisibility(View.GONE);
				rootView.findViewById(R.id.favorite_text).setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);
				rootView.findViewById(R.id.download_text).setVisibility(View.GONE);
				rootView.findViewById(R.id.error_btn).setVisibility(View.GONE);
			}

			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(book.coverUrl, coverImage, App.getImageOptions());

			// 设置章节数、章节名
			refreshChapterList();
		} else {
			ToastUtil.show("暂时无法读取此书信息，请重新选择！");
		}
	}// bindViews

	/**
	 * Timed exit takes priority over exit-after-episodes; when neither is set, both buttons show
	 * their default labels and backgrounds.
	 */
	final void refreshSleepButtons() {
		if (AppSettings.SLEEP_TIME_COUNT > 0) {// 定时设定
			sleepTimeText.setText(AppSettings.SLEEP_TIME_COUNT + "分钟后退出");
			sleepTimeText.setTextColor(Color.parseColor("#ffcc00"));
			rootView.findViewById(R.id.sleep_set_time).setBackgroundResource(R.drawable.sleep_timed_set_bg_pressed);

			sleepCountText.setText("定集退出");
			sleepCountText.setTextColor(Color.parseColor("#ffffff"));
			rootView.findViewById(R.id.sleep_set_count).setBackgroundResource(R.drawable.sleep_count_setbg);
		} else if (AppSettings.SLEEP_SETS_MODE > 0) {// 定集退出
			// Episodes still to play, e.g. SLEEP_SETS_MODE 5 and SLEEP_SETS_COUNT 3 show "2集后退出".
			int lave_sets = AppSettings.SLEEP_SETS_MODE - AppSettings.SLEEP_SETS_COUNT;
			sleepCountText.setText(lave_sets + "集后退出");
			sleepCountText.setTextColor(Color.parseColor("#ffcc00"));
			rootView.findViewById(R.id.sleep_set_count).setBackgroundResource(R.drawable.sleep_count_setbg_presse);

			sleepTimeText.setText("定时退出");
			sleepTimeText.setTextColor(Color.parseColor("#ffffff"));
			rootView.findViewById(R.id.sleep_set_time).setBackgroundResource(R.drawable.sleep_timed_set_bg);
		} else {// 定时和定集都未设定
			sleepCountText.setText("定集退出");
			sleepCountText.setTextColor(Color.parseColor("#ffffff"));
			rootView.findViewById(R.id.sleep_set_time).setBackgroundResource(R.drawable.sleep_timed_set_bg);
			rootView.findViewById(R.id.sleep_set_count).setBackgroundResource(R.drawable.sleep_count_setbg);

			sleepTimeText.setText("定时退出");
			sleepTimeText.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	/**
	 * Runs on every error_btn click and resets all checkboxes and the text field, so each report
	 * starts empty.
	 */
	private void initErrorPanel() {
		// 纠错面板
		errorChapterText = (TextView) activity.findViewById(R.id.error_chapter_text);
		errorChapterText.setText(chapterName);
		activity.findViewById(R.id.cancel_error_btn).setOnClickListener(this);
		activity.findViewById(R.id.ok_error_btn).setOnClickListener(this);
		voiceSmallBox = (CheckBox) activity.findViewById(R.id.voice_small_box);
		soundPoorBox = (CheckBox) activity.findViewById(R.id.sound_poor_box);
		titleErrorBox = (CheckBox) activity.findViewById(R.id.title_error_box);
		otherErrorBox = (CheckBox) activity.findViewById(R.id.other_error_box);
		otherErrorEdit = (EditText) activity.findViewById(R.id.other_error_edit);

		// 初始化
		otherErrorEdit.setText("");
		voiceSmallBox.setChecked(false);
		soundPoorBox.setChecked(false);
		titleErrorBox.setChecked(false);
		otherErrorBox.setChecked(false);

		// One watcher at a time, however often the panel opens.
		otherErrorEdit.removeTextChangedListener(otherErrorWatcher);
		otherErrorWatcher = new OtherTextWatcher(otherErrorBox);
		otherErrorEdit.addTextChangedListener(otherErrorWatcher);
	}

	/**
	 * Takes the duration from SeekBarController first and otherwise from currentChapter.duration * 1000.
	 * With no positive duration the slider cannot be scaled, so the panel stays hidden and a toast
	 * is shown instead.
	 */
	private void initSkipPanel() {
		// 跳过片头面板
		bookDuration = SeekBarController.getDuration();
		if (bookDuration <= 0 && currentChapter != null) {
			bookDuration = currentChapter.duration * 1000;
		}
		if (bookDuration > 0) {// 如果没有播放此歌曲，则不好设置
			activity.findViewById(R.id.skip_holder).setVisibility(View.VISIBLE);
			skipAdButton = (Button) activity.findViewById(R.id.skip_ad_btn);
			skipAdButton.setOnClickListener(this);
			skipTimeText = (TextView) activity.findViewById(R.id.skip_time);
			totalTimeText = (TextView) activity.findViewById(R.id.skip_total_time);
			progressSeekBar = (SeekBar) activity.findViewById(R.id.skip_progress);
			progressSeekBar.setOnSeekBarChangeListener(this);
			progressSeekBar.setMax(PROGRESS_MAX);
			// A saved skip point opens the panel in its active state, with the slider and labels
			// placed at the stored time.
			if (skipHeadTime > 0) {// 已设置过
				skipAdButton.setBackgroundResource(R.drawable.skip_ad_pressed);
				skipHeadEnabled = false;
				// Maps the stored time onto the slider: with bookDuration 600000 the window is
				// 120001, and skipHeadTime 30000 gives 6000000 / 120001 = 49.
				int progress = (int) (skipHeadTime * PROGRESS_MAX / (bookDuration / 5 + 1));
				progressSeekBar.setProgress(progress);
				activity.findViewById(R.id.ad_skip_holder).setVisibility(View.VISIBLE);
				totalTimeText.setText(ToastUtil.formatTime(bookDuration / 5 + 1));
				skipTimeText.setText(ToastUtil.formatTime(skipHeadTime));
			} else {
				activity.findViewById(R.id.ad_skip_holder).setVisibility(View.GONE);
				skipAdButton.setBackgroundResource(R.drawable.skip_ad_btn);
				skipHeadEnabled = true;
			}
		} else {
			ToastUtil.show("请先播放此歌曲，才能进行设置");
		}
	}

	/**
	 * Uses skipHeadButton and skipHeadText, which bindViews binds only when a book is present.
	 */
	private void showSkipHeadTime() {
		skipHeadButton.setBackgroundResource(R.drawable.skip_head_bg_pressed);
		skipHeadText.setTextColor(Color.parseColor("#ffcc00"));
		skipHeadText.setText("跳过片头" + ToastUtil.formatTime(skipHeadTime));
	}

	/**
	 * Reached only through skip_ad_btn, whose listener initSkipPanel sets after binding the slider
	 * and labels used here. Switching the skip off deletes the stored time at once, without
	 * waiting for skip_btn; switching it on shows the slider at zero.
	 */
	private void toggleSkipHead() {
		skipHeadEnabled = !skipHeadEnabled;
		if (skipHeadEnabled) {
			skipAdButton.setBackgroundResource(R.drawable.skip_ad_btn);
			dataManager.clearSkipHead(book.id);
			activity.findViewById(R.id.ad_skip_holder).setVisibility(View.GONE);
			skipHeadTime = 0;
		} else {
			skipAdButton.setBackgroundResource(R.drawable.skip_ad_pressed);
			activity.findViewById(R.id.ad_skip_holder).setVisibility(View.VISIBLE);
			totalTimeText.setText(ToastUtil.formatTime(bookDuration / 5 + 1));
			skipTimeText.setText("00:00");
			progressSeekBar.setProgress(0);
		}
	}

	private void toggleFavorite() {
		if (favorited) {// 收藏了，则取消收藏
			favoriteButton.setBackgroundResource(R.drawable.facor);
			dataManager.removeFavorite(book.id);
			ToastUtil.show("已取消收藏");
			favorited = false;
		} else {
			favoriteButton.setBackgroundResource(R.drawable.facored);
			dataManager.addFavorite(book);
			ToastUtil.show("收藏成功");
			favorited = true;
		}
	}

	/**
	 * Listeners are attached each time the menu opens; every share target hides the menu before
	 * sharing.
	 */
	private void showShareMenu() {
		activity.findViewById(R.id.share_wechat_friend).setOnClickListener(this);
		activity.findViewById(R.id.share_wechat_friends).setOnClickListener(this);
		activity.findViewById(R.id.share_sina_wb).setOnClickListener(this);
		activity.findViewById(R.id.share_menu).setVisibility(View.VISIBLE);
	}

	/**
	 * Without a network only a toast is shown, and the panel stays open with its choices intact.
	 * Each ticked box adds "T"; the other box adds the typed text when there is some. For example,
	 * ticking voice and other with an empty field gives voice_small=T and other=T, while ticking
	 * nothing gives only no_choose=T.
	 */
	private void submitErrorReport() {
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtil.show("请检查是否有可用网络！");
		} else {
			errorParams.clear();
			// 只有发生错误的才加入
			if (voiceSmallBox.isChecked()) {
				errorParams.put("voice_small", "T");
			}
			if (soundPoorBox.isChecked()) {
				errorParams.put("sound_poor", "T");
			}
			if (titleErrorBox.isChecked()) {
				errorParams.put("title_error", "T");
			}
			if (otherErrorBox.isChecked()) {
				if (otherErrorEdit != null && otherErrorEdit.length() > 0) {
					errorParams.put("other", otherErrorEdit.getText().toString());
				} else {
					errorParams.put("other", "T");
				}
			}

			// 如果都没有选择，则记为未选择
			if (!voiceSmallBox.isChecked() && !soundPoorBox.isChecked() && !titleErrorBox.isChecked() && !otherErrorBox.isChecked()) {
				errorParams.put("no_choose", "T");
			}
			// The panel is hidden before sending, so the user gets no further feedback from it.
			activity.findViewById(R.id.error_report_panel).setVisibility(View.GONE);

			// 发送到后台
			sendErrorReport();
		}
	}

	/**
	 * Builds {"纠错信息": {bookName, bookId, chapterName, rid, index, errorlist}} and reports it as an
	 * analytics event. Apart from chapterName, the book fields come from PlayerManager's statics
	 * rather than this.book. Any exception is printed and dropped after the "sending" toast has
	 * already appeared.
	 */
	private void sendErrorReport() {
		ToastUtil.show("发送中~");
		try {
			JSONObject errorObject = new JSONObject();
			Iterator it = errorParams.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = (String) errorParams.get(key);
				errorObject.put(key, value);
			}

			JSONObject errorBook = new JSONObject();
			errorBook.put("bookName", PlaybackState.mBookTitle);
			errorBook.put("bookId", PlaybackState.mBookId);
			errorBook.put("chapterName", chapterName);
			errorBook.put("rid", PlaybackState.mRid);// rid
			errorBook.put("index", PlaybackState.mIndex);// index
			errorBook.put("errorlist", errorObject);

			JSONObject bookNameObject = new JSONObject();
			bookNameObject.put("纠错信息", errorBook);
			AnalyticsLogger.logEventWithValue("纠错信息", bookNameObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers the chapter at PlayerManager.mIndex in the shared list and falls back to
	 * currentChapter. Once a download is started, the button is disabled until refreshChapterList
	 * re-enables it.
	 */
	private void startDownload() {
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtil.show(activity.getResources().getString(R.string.net_error_tip));
		} else {
			showMobileTip();

			if (PlaybackState.mChapterList != null && PlaybackState.mIndex >= 0 && PlaybackState.mIndex < PlaybackState.mChapterList.size()) {
				dataManager.startDownload(null, (Chapter) PlaybackState.mChapterList.get(PlaybackState.mIndex), book, new DownloadResultListener(this));
				// 发送广播
				sendChapterBroadcast("kw.mingxi.download.start", ((Chapter) PlaybackState.mChapterList.get(PlaybackState.mIndex)).tid,
						((Chapter) PlaybackState.mChapterList.get(PlaybackState.mIndex)).rid);
			} else if (currentChapter != null) {
				dataManager.startDownload(null, currentChapter, book, new DownloadResultListener(this));
				sendChapterBroadcast("kw.mingxi.download.start", currentChapter.tid, currentChapter.rid);
			}

			// The list tip, the disabled button and the start toast follow whenever either chapter
			// source exists.
			if (PlaybackState.mChapterList != null || currentChapter != null) {// 开始下载了
				activity.findViewById(R.id.download_list_tip).setVisibility(View.VISIBLE);
				AppSettings.IS_CLICK_BOOKDETAIL_DOWNLOAD = false;
				downloadButton.setBackgroundResource(R.drawable.download_icon_not_enable);
				downloadButton.setClickable(false);
				ToastUtil.show(activity.getResources().getString(R.string.download_start_text));
			}
		}// 有网络情况
	}

	/**
	 * Shows the mobile-data warning only while PLAY_MOBILE_TIP is false, then sets it, so repeated
	 * downloads do not repeat the warning.
	 */
	private void showMobileTip() {
		if (!AppSettings.PLAY_MOBILE_TIP && NetworkUtil.isMobileNetwork(activity)) {
			ToastUtil.show(activity.getResources().getString(R.string.download_error_tip));
			AppSettings.PLAY_MOBILE_TIP = true;
		}
	}

	/**
	 * Also refreshes the sleep buttons, then publishes the book's chapter list to
	 * PlayerManager.mChapterList for the download and error paths.
	 */
	public final void refreshChapterList() {
		refreshSleepButtons();
		List chapterList = dataManager.loadChapters(book);
		if (chapterList != null && chapterList.size() > 0) {
			PlaybackState.mChapterList = chapterList;
			// When the global index fits this list, that chapter and PlayerManager's count text
			// are shown. Otherwise the book subtitle and chapterIndex are used.
			if (PlaybackState.mIndex >= 0 && PlaybackState.mIndex < chapterList.size()) {
				currentChapter = (Chapter) chapterList.get(PlaybackState.mIndex);
				chapterCountText.setText(PlaybackState.getCurrentChapterTitle());
				chapterNameText.setText(getChapterName(currentChapter));
			} else {
				if (book.description != null) {
					chapterCountText.setText(book.description);
				}
				currentChapter = (Chapter) chapterList.get(chapterIndex);
				chapterNameText.setText(getChapterName(currentChapter));
			}

			// 下载状态为 1、2 或类型 3 时不能下载
			if (currentChapter.downloadState == 1 || currentChapter.downloadState == 2 || book.type == 3) {
				downloadButton.setBackgroundResource(R.drawable.download_icon_not_enable);
				downloadButton.setClickable(false);
			} else {
				downloadButton.setBackgroundResource(R.drawable.download_icon);
				downloadButton.setClickable(true);
			}
		} else {
			ToastUtil.show("无法读取此书文件，请检查sd卡！");
		}
	}

	public final void replaceFragment(int layoutId, Fragment fragment) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.add(layoutId, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public final void popBackStack() {
		android.support.v4.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getId(), 1);
		}
	}

	/**
	 * Registers a PlayerEventListener for this panel so chapter changes and progress for this book
	 * refresh the chapter views; removePlayerListener is its counterpart.
	 */
	public final void addPlayerListener() {
		MainPlayController.getInstance(activity).setExternalPlayEventListener(new PlayerEventListener(this));
		activity.registerReceiver(sleepReceiver, new IntentFilter("cn.zenrevik.sleep_set"));
	}

	public final void removePlayerListener() {
		MainPlayController.getInstance(activity).clearExternalPlayEventListener();
		activity.unregisterReceiver(sleepReceiver);
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			AppSettings.VIEW_PLAYING_SHOWED = false;
			popBackStack();
			break;
		// 进入书籍详情页
		case R.id.book_detail_btn:
			// Closes the player first, then opens a book list for type 3 books or the detail page
			// otherwise, both labelled "最近收听".
			popBackStack();
			AppSettings.VIEW_LIST_SHOWED = true;
			AppSettings.VIEW_PLAYING_SHOWED = false;
			// 类型 3 跳到书籍列表，否则跳到书籍详情页
			if (book.type == 3) {
				RankFragment bookListFragment = new RankFragment(book, true);
				bookListFragment.tag = "最近收听";
				replaceFragment(R.id.fragment_container, bookListFragment);
			} else {
				ContentFragment bookDetailFragment = new ContentFragment(book);
				bookDetailFragment.tag = "最近收听";
				replaceFragment(R.id.fragment_container, bookDetailFragment);
			}
			break;
		case R.id.skip_head_button:// 开始设定跳过片头
			initSkipPanel();
			AnalyticsLogger.logEventWithValue("StartTimeSettingEvent", "打开设置窗口");
			break;
		case R.id.sleep_set_count:
			replaceFragment(R.id.bubble_container, new HistoryFragment());
			AnalyticsLogger.logEventWithValue("PlayingToSleepSetEvent", "集数设定");
			break;
		case R.id.sleep_set_time:
			replaceFragment(R.id.bubble_container, new CollectFragment());
			AnalyticsLogger.logEventWithValue("PlayingToSleepSetEvent", "时间设定");
			break;
		case R.id.skip_ad_btn:
			toggleSkipHead();
			break;
		case R.id.skip_btn:
			// Confirms the slider choice: a positive time is stored and shown on the skip button,
			// while zero deletes the record and restores the default label. The skip panel closes
			// either way.
			if (skipHeadTime > 0) {// 设置了
				dataManager.setSkipHead(book.id, skipHeadTime);
				showSkipHeadTime();
				AnalyticsLogger.logEventWithValue("StartTimeSettingEvent", "成功设置跳过广告片长");
			} else {// 没有设置
				dataManager.clearSkipHead(book.id);
				skipHeadButton.setBackgroundResource(R.drawable.skip_head_bg);
				skipHeadText.setTextColor(Color.parseColor("#ffffff"));
				skipHeadText.setText("跳过片头");
			}
			activity.findViewById(R.id.skip_holder).setVisibility(View.GONE);
			break;
		// 书籍收藏
		case R.id.favorite_button:
			toggleFavorite();
			break;
		case R.id.error_btn:// 出现纠错面板
			initErrorPanel();
			activity.findViewById(R.id.error_report_panel).setVisibility(View.VISIBLE);
			break;
		case R.id.download_button:
			startDownload();
			break;
		case R.id.ok_error_btn:
			submitErrorReport();
			break;

		case R.id.share_btn:// 出现分享页面
			showShareMenu();
			break;
		case R.id.share_wechat_friend:
			activity.findViewById(R.id.share_menu).setVisibility(View.GONE);
			ShareSender.share(false, book.coverUrl);
			break;
		case R.id.share_wechat_friends:
			activity.findViewById(R.id.share_menu).setVisibility(View.GONE);
			ShareSender.share(true, book.coverUrl);
			break;
		case R.id.share_sina_wb:
			activity.findViewById(R.id.share_menu).setVisibility(View.GONE);
			shareHelper.share(book.coverUrl);
			break;
		case R.id.cancel_error_btn:
			activity.findViewById(R.id.error_report_panel).setVisibility(View.GONE);
			break;
		default:
			break;

		}
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (bookDuration > 0 && fromUser && seekTracking) {
			long tempSeek = progress * (bookDuration / 5 + 1) / PROGRESS_MAX;
			skipTimeText.setText(ToastUtil.formatTime(tempSeek));
			skipHeadTime = tempSeek;
		}
	}

	// 进度跟踪
	private boolean seekTracking = false;

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		seekTracking = true;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		seekTracking = false;
	}

}
