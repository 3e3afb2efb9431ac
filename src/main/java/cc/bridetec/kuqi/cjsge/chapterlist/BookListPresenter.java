/*
 * Drives a book detail screen. It fills the header (title, cover, counts, listeners, description,
 * favorite state) and switches between an introduction tab, a full chapter list, paged views that
 * download one chapter per tap, and a paged-download grid that asks before downloading a range of
 * ten. From there it hands off to a player fragment. Four EpisodeAdapter objects are built around
 * this presenter, with mode numbers matching the tabIndex codes, and are bound to one list or grid
 * each. The constructor must store fragment and book before initViews, because initViews,
 * populateHeader and the playbackInfo fields read them. All downloads go through startDownload,
 * which passes chapters to PlayHistoryStore and broadcasts a tid and rid.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.App;
import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.analytics.Analytics;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.model.Chapter;
import cc.bridetec.kuqi.cjsge.model.DownloadSource;
import cc.bridetec.kuqi.cjsge.history.PlayHistoryRecorder;
import cc.bridetec.kuqi.cjsge.network.PlayHistoryStore;
import cc.bridetec.kuqi.cjsge.fragment.BaseFragment;
import cc.bridetec.kuqi.cjsge.fragment.PlayerFragment;
import cc.bridetec.kuqi.cjsge.fragment.ProfileFragment;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BookListPresenter extends BaseListFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/** 当前标签：1 简介，2 章节，3 分页，4 分页下载 */
	int tabIndex = 1;
    /**
     * Position to draw in the highlight color on the next bind; bindItem resets it to -1 after one
     * use, so the highlight shows once.
     */
    private int highlightIndex;
	/**
	 * First chapter of the range chosen in showDownloadConfirm, 1-based and inclusive; the confirm
	 * button reads it together with rangeEnd.
	 */
	private int rangeStart;
	private int rangeEnd;
	/**
	 * Loaded chapters, stored raw; every reader casts the elements to Chapter, and null means not
	 * loaded yet.
	 */
	@SuppressWarnings("rawtypes")
	List items;
	/**
	 * When true, the paged views add a final partial page that runs up to count.
	 */
	boolean hasMore;
	/**
	 * Set for book kind 1 so that bindItem also writes the chapter subtitle.
	 */
	boolean showCount;
	EpisodeAdapter chapterAdapter;
	EpisodeAdapter gridAdapter;
	EpisodeAdapter listAdapter;
	EpisodeAdapter pageAdapter;
	ListView listChapters;

	private ListView listSecondary;
	private GridView gridSeries;
	private GridView gridPages;
	private ImageView coverImage;
	private Button buttonFavorite;
	private Button buttonLoadMore;
	private Button buttonDownloadAll;
	private TextView descriptionView;
	private TextView confirmText;
	private final int pageSize = 10;
	private boolean favorited = false;
	/**
	 * Carries the fragment's tag and subTag and the book id into every PlayHistoryRecorder.record
	 * call.
	 */
	private DownloadSource playbackInfo = new DownloadSource();
	BookModel book;
	Handler handler;
	

	public BookListPresenter(View view, FragmentActivity activity, BookModel book, BaseFragment fragment) {
		// The mode numbers 2, 3, 3 and 4 line up with tabIndex: the full chapter list, the two
		// paged views for kind 1 and kind 2, and the paged-download grid.
		this.chapterAdapter = new EpisodeAdapter(this, 2);
		this.gridAdapter = new EpisodeAdapter(this, 3);
		this.listAdapter = new EpisodeAdapter(this, 3);
		this.pageAdapter = new EpisodeAdapter(this, 4);
		this.handler = new UpdateHandler(this);
		this.lastClickTime = 0;
		this.highlightIndex = -1;
		// setup runs before initViews, which reads rootView and activity; fragment and book are
		// also assigned first because initViews reads book and the playbackInfo lines read
		// fragment.
		setup(view, activity);
		this.fragment = fragment;
		this.book = book;
		playbackInfo.subTag = this.fragment.subTag;
		playbackInfo.tag = this.fragment.tag;
		playbackInfo.bookId = book.id;
		initViews();
	}

	/**
	 * Reuses a recycled row when one is given, otherwise inflates item_chapter and caches its
	 * views (with the subtitle that bindItem fills for kind 1) in a ChapterItemHolder tag, then binds the
	 * chapter at position.
	 */
	final View getChapterView(int position, View view) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_chapter, null);
			ChapterItemHolder holder = new ChapterItemHolder(this);
			holder.title = (TextView) view.findViewById(R.id.chapter_title);
			holder.icon = (ImageView) view.findViewById(R.id.chapter_play_notice);
			holder.subtitle = (TextView) view.findViewById(R.id.chapter_subtitle);
			view.setTag(holder);
		}

		ChapterItemHolder holder = (ChapterItemHolder) view.getTag();
		bindItem(holder, position);
		return view;
	}

	/**
	 * Looks the grid up by id in rootView, attaches the adapter and this presenter as item-click
	 * listener, and returns it so the caller can store it in a field.
	 */
	private GridView bindGridView(GridView view, int layoutId,
			EpisodeAdapter adapter) {
		GridView temp = (GridView) rootView.findViewById(layoutId);
		temp.setAdapter(adapter);
		temp.setOnItemClickListener(this);
		return temp;
	}

	private ListView bindListView(ListView view, int layoutId,
			EpisodeAdapter adapter) {
		ListView temp = (ListView) rootView.findViewById(layoutId);
		temp.setAdapter(adapter);
		temp.setOnItemClickListener(this);
		return temp;
	}

	/**
	 * Labels a page button "start-end", or a single number when the page holds one chapter, then
	 * gives it the downloaded background only if every chapter in the range has downloadState 1 or
	 * 2. Start and end are 1-based and inclusive, so chapters start-1 through end-1 are read. For
	 * example, start 11 and end 20 reads indexes 10 through 19 and needs a count of 10.
	 */
	private void updateRangeButton(Button button, int start, int end) {
		if (start != end)
			button.setText(start + "-" + end);
		else
			button.setText(end + "");

		int count = 0;
		for (int i = start - 1; i < end; i++) {
			if (getChapter(i).downloadState == 1
					|| getChapter(i).downloadState == 2)
				count++;
		}
		if (count == end - start + 1) { // 当前列表全部下载完毕
			button.setBackgroundResource(R.drawable.chapter_btn_round_unclick);
			button.setClickable(true);
		} else {
			button.setBackgroundResource(R.drawable.chapter_btn_round_bg);
			// A reused cell lets the grid take the tap again.
			button.setClickable(false);
		}
	}

	/**
	 * Color precedence runs from the default gray to playing, then marked (orange), then the
	 * one-shot highlight, each overriding the one before. Color and the play icon change only when
	 * the holder has an icon view.
	 */
	private void bindItem(ChapterItemHolder holder, int position) {
		if (items == null || items.size() == 0)
			return;
		Chapter chapter = getChapter(position);
		holder.title.setText(chapter.name);

		if (showCount)
			holder.subtitle.setText(chapter.subtitle);
		holder.title.setTextColor(Color.parseColor("#333333"));

		// 播放图标，#00387f蓝色，#333333灰色
		if (holder.icon != null) {
			if (chapter.playing) {
				holder.title.setTextColor(Color.parseColor("#00387f"));
				holder.icon.setVisibility(View.VISIBLE);
			} else
				holder.icon.setVisibility(View.GONE);

			if (chapter.marked) {
				holder.title.setTextColor(Color.parseColor("#ff9900"));
			}
			
			if (highlightIndex == position) {
				holder.title.setTextColor(Color.parseColor("#00387f"));
				highlightIndex = -1;
			}
		}
	}

	/**
	 * Broadcasts the given action with tid and rid as int extras through the activity.
	 */
	private void sendPlayBroadcast(String action, int first, int second) {
		final Intent intent = new Intent(action);
		intent.putExtra("tid", first);
		intent.putExtra("rid", second);
		activity.sendBroadcast(intent);
	}

	/**
	 * Logs the source event with the fragment tag and a category event with its subTag, then
	 * reports the action with the book id.
	 */
	private void reportDownloadEvent(String name, String action) {
		AnalyticsLogger.logEventWithValue(name, fragment.tag);
		AnalyticsLogger.logEventWithValue("CategorySrc", fragment.subTag);
		Analytics.logEvent(action, fragment.subTag, book.id, fragment.tag);
	}

	/**
	 * Takes either a list of chapters with a null item, or a null list with a single item. After
	 * starting the download it reveals the import indicators and clears
	 * IS_CLICK_BOOKDETAIL_DOWNLOAD, so initViews shows the unread-download badge again next time.
	 */
	private void startDownload(List chapter, Chapter item,
			String action, int first, int second) {
		PlayHistoryStore.startDownload(chapter, item, book, new DownloadCallback(this));
		activity.findViewById(R.id.ll_chapter_on_import).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.ll_chapter_on_import_2).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.unread_download_count).setVisibility(View.VISIBLE);
		AppSettings.IS_CLICK_BOOKDETAIL_DOWNLOAD = false;
		sendPlayBroadcast(action, first, second); // 开始下载
		ToastUtil.show(activity.getResources().getString(R.string.on_download)); // 正在下载提示
	}

	/**
	 * Download rows also carry a subtitle view, which bindItem fills when showCount is set.
	 */
	final View getDownloadView(int position, View view) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_download, null);
			ChapterItemHolder holder = new ChapterItemHolder(this);
			holder.title = (TextView) view
					.findViewById(R.id.download_chapter_title);
			holder.icon = (ImageView) view.findViewById(R.id.download_play_notice);
			holder.subtitle = (TextView) view
					.findViewById(R.id.download_chapter_subtitle);
			view.setTag(holder);
		}

		ChapterItemHolder holder = (ChapterItemHolder) view.getTag();
		bindItem(holder, position);
		return view;
	}

	/**
	 * Grid cell showing a two-digit chapter number: position 0 shows "01", 8 shows "09" and 9
	 * shows "10". Its background reflects whether downloadState is 1 or 2.
	 */
	final View getNumberView(int position, View view) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_chapter_number, null);
			ChapterItemHolder holder = new ChapterItemHolder(this);
			holder.numberButton = (Button) view.findViewById(R.id.btn_number);
			view.setTag(holder);
		}

		ChapterItemHolder holder = (ChapterItemHolder) view.getTag();
		if (items == null || items.size() == 0)
			return view;

		Chapter chapter = getChapter(position);
		if (holder.numberButton != null) {
			if (position < 9)
				holder.numberButton.setText("0" + (position + 1));
			else
				holder.numberButton.setText("" + (position + 1));

			if (chapter.downloadState == 1 || chapter.downloadState == 2) {
				holder.numberButton
						.setBackgroundResource(R.drawable.chapter_btn_round_unclick);
				holder.numberButton.setClickable(true);
			} else {
				holder.numberButton
						.setBackgroundResource(R.drawable.chapter_btn_round_bg);
				holder.numberButton.setClickable(false);
			}
		}
		return view;
	}

	/**
	 * Does nothing when this chapter's rid is already playing. Otherwise it shows the mobile-data
	 * tip once, records history at this position, and posts the same handler message that
	 * downloadAll sends.
	 */
	private void playEpisode(int position) {
		Chapter chapter = (Chapter) items.get(position);
		if (!PlaybackState.mPlaying || PlaybackState.mRid != chapter.rid) {
			showMobileTip(); // 提示
			PlayHistoryRecorder.record(book, position, activity, playbackInfo);
			handler.sendMessage(handler.obtainMessage(134217731));
		}
	}

	/**
	 * Detail row whose container background and clickability follow the download state: downloaded
	 * chapters get the rounded background, others a white one.
	 */
	final View getDetailView(int position, View view) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_chapter_detail, null);
			ChapterItemHolder holder = new ChapterItemHolder(this);
			holder.container = (RelativeLayout) view
					.findViewById(R.id.ll_chapter_content);
			holder.title = (TextView) view.findViewById(R.id.detail_chapter_title);
			holder.subtitle = (TextView) view
					.findViewById(R.id.txt_local_audio_items_count_tip);
			view.setTag(holder);
		}

		ChapterItemHolder holder = (ChapterItemHolder) view.getTag();
		if (items == null || items.size() == 0)
			return view;

		Chapter chapter = getChapter(position);
		holder.title.setText(chapter.name);
		holder.subtitle.setText(chapter.subtitle);

		if (holder.container != null) {
			if (chapter.downloadState == 1 || chapter.downloadState == 2) {
				holder.container
						.setBackgroundResource(R.drawable.chapter_btn_round_unclick);
				holder.container.setClickable(true);
			} else {
				holder.container.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.container.setClickable(false);
			}
		}
		return view;
	}

	/**
	 * Requires a connection, then downloads one chapter; tid comes from the first chapter in the
	 * list and rid from the tapped one.
	 */
	private void downloadEpisode(int position) {
		if (!NetworkUtil.isNetworkAvailable()) { // 网络断开
			ToastUtil.show(activity.getResources().getString(R.string.net_error));
			return;
		}
		showMobileTip();
		startDownload(null, (Chapter) items.get(position),
				"kw.mingxi.download.start",
				((Chapter) items.get(0)).tid, ((Chapter) items.get(position)).rid);
		reportDownloadEvent("DownloadSrc", "download");
	}

	/**
	 * One cell per page of pageSize chapters. With 25 items, positions 0 and 1 become "1-10" and
	 * "11-20", and position 2, when hasMore is set, becomes "21-count".
	 */
	final View getRangeView(int position, View view) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_chapter_number, null);
			ChapterItemHolder holder = new ChapterItemHolder(this);
			holder.numberButton = (Button) view.findViewById(R.id.btn_number);
			view.setTag(holder);
		}

		ChapterItemHolder holder = (ChapterItemHolder) view.getTag();
		if (items == null || items.size() == 0)
			return view;

		if (holder.numberButton != null) {
			// Full pages are the ones that fit entirely within items.size() / pageSize.
			if (position < items.size() / pageSize && position >= 0)
				updateRangeButton(holder.numberButton, position * pageSize + 1,
						(position + 1) * pageSize);
			if (position >= items.size() / pageSize && hasMore)
				updateRangeButton(holder.numberButton, position * pageSize + 1,
						count);
		}
		return view;
	}

	/**
	 * Opens the range-download alert and stores rangeStart and rangeEnd for the confirm button.
	 * For position 1 the range is 11-20. On the trailing page with hasMore, the range runs to
	 * count; if position 2 gives 21 and count is 21, the single chapter 21 is chosen.
	 */
	private void showDownloadConfirm(int position) {
		if (!NetworkUtil.isNetworkAvailable()) { // 网络断开
			ToastUtil.show(activity.getResources().getString(R.string.net_error));
			return;
		}
		showMobileTip();
		activity.findViewById(R.id.alert_download).setVisibility(View.VISIBLE);
		confirmText = (TextView) activity.findViewById(R.id.download_page_start_end);
		if (position >= items.size() / pageSize && hasMore) {
			if (position * pageSize + 1 == count) { // 只剩最后一集
				confirmText.setText("您确定要下载" + count + "集吗？");
				rangeStart = count;
				rangeEnd = count;
			} else {
				confirmText.setText("您确定要下载" + (position * pageSize + 1) + "-"
						+ count + "集吗？");
				rangeStart = (position * pageSize + 1);
				rangeEnd = count;
			}
			return;
		}
		if (items == null || items.size() == 0) 
			return;
		confirmText.setText("您确定要下载" + (position * pageSize + 1) + "-"
				+ (position + 1) * pageSize + "集吗？");
		rangeStart = position * pageSize + 1;
		rangeEnd = (position + 1) * pageSize;
	}

	/**
	 * The cover is loaded from book.coverUrl into coverImage. Kind 1 books show a works count, set
	 * showCount and hide the subtitle. Kind 2 books show a chapter title, borrowing the currently
	 * playing title when this book is the one playing and has none.
	 */
	private void populateHeader() {
		if (PlayHistoryStore.isFavorite(book)) {
			favorited = true;
			buttonFavorite.setBackgroundResource(R.drawable.btn_collect_selector);
		}
		// 专辑名称
        if (book.name != null) {
			TextView textTitle = (TextView) rootView.findViewById(R.id.text_album_title);
			textTitle.setText(book.name);
        }

		// 封面图片
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(book.coverUrl, coverImage, App.getImageOptions());

		if (book.kind == 1) {
			// 专辑集数
			TextView textCount = (TextView) rootView.findViewById(R.id.txt_chapters_count);
			textCount.setText("共" + book.count + "个作品");
		} else {
			TextView textCount = (TextView) rootView.findViewById(R.id.txt_chapters_count);
			textCount.setText("共" + book.count + "回");
		}
		if (book.listeners > 0) {
			((TextView) rootView.findViewById(R.id.txt_listener)).setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.txt_listener)).setText(book.listeners + "人在听");
		}
		if (book.kind == 1) {
			showCount = true;
			((TextView) rootView.findViewById(R.id.txt_album_subtitle)).setVisibility(View.GONE);
		} else if (book.kind == 2) {
			if ((book.id == PlaybackState.mBookId) && (book.chapterTitle == null))
				book.chapterTitle = PlaybackState.getCurrentChapterTitle();

			((TextView) rootView.findViewById(R.id.txt_album_subtitle)).setText(book.chapterTitle);
		}
		
		descriptionView = (TextView) rootView.findViewById(R.id.txt_introduction_content);
		if (book.description != null && !book.description.equals("")) {
			// The "<br>"-to-newline conversion is written back into book.description, so the model
			// itself keeps the converted text.
			book.description = book.description.replaceAll("<br>", "\n");
			descriptionView.setText(book.description);
		} else {
			descriptionView.setText(activity.getResources().getString(R.string.no_desc));
		}
	}

	/**
	 * Requests chapters for the book, with a DetailCallback built on this presenter that only
	 * shows them.
	 */
	final void loadDetail() {
		PlayHistoryStore.loadChapters(book, new DetailCallback(this, false));
	}

	/**
	 * The chapters have loaded: the playing one is marked, then the current tab's view redraws.
	 */
	final void onDetailLoaded() {
		for (Object item : items) {
			((Chapter) item).playing = PlaybackState.mPlaying && ((Chapter) item).rid == PlaybackState.mRid;
		}
		showList(items, handler);
	}

	/**
	 * Handles the play button: if chapters are already loaded it goes straight to playback,
	 * otherwise it loads them first with a DetailCallback.
	 */
	private void loadChapters() {
		if (items != null)
			startPlaybackAndShow();
		else
			PlayHistoryStore.loadChapters(book, new DetailCallback(this));
	}

	/**
	 * Closes the list first when VIEW_LIST_SHOWED is set. It then records history at the favorite
	 * record's lastChapter for this book, or at chapter 0 when there are no favorites or no match,
	 * and finally swaps in a PlayerFragment.
	 */
	final void startPlaybackAndShow() {
		if (AppSettings.VIEW_LIST_SHOWED) {
			AppSettings.VIEW_LIST_SHOWED = false;
			close();
		}

		// 查找该书的记录
		List<BookRecord> favorites = PlayHistoryStore.getFavorites();
		BookRecord item = null;
		if (favorites != null) {
			for (BookRecord record : favorites) {
				if (record.bookId == book.id) {
					item = record;
					break;
				}
			}
			if (item == null) {
				PlayHistoryRecorder.record(book, 0, activity, playbackInfo);
			}
			else {
				PlayHistoryRecorder.record(book, item.index, activity, playbackInfo);
			}
		} else if (favorites == null) {
			PlayHistoryRecorder.record(book, 0, activity, playbackInfo);
		}
		replaceFragment(R.id.main_fragment_container, new PlayerFragment(book));
	}

	/**
	 * Hides the confirm alert before the network check, so it closes even when offline. Then it
	 * disables the download-all button and downloads the whole items list, using tid and rid from
	 * the first chapter.
	 */
	private void downloadAll() {
		activity.findViewById(R.id.alert_all_download).setVisibility(View.GONE);
		if (!NetworkUtil.isNetworkAvailable()) { // 网络断开
			ToastUtil.show(activity.getResources().getString(R.string.net_error));
			return;
		}
		if (items == null || book == null)
			return;
		showMobileTip();
		buttonDownloadAll.setClickable(false);
		buttonDownloadAll.setBackgroundResource(R.drawable.btn_downloadall_disabled);
		startDownload(items, null, "kw.mingxi.download.start.all", ((Chapter) items.get(0)).tid, ((Chapter) items.get(0)).rid); // 开始批量下载
		handler.sendMessage(handler.obtainMessage(134217731));
		reportDownloadEvent("DownloadSrc", "download");
	}

	/**
	 * PLAY_MOBILE_TIP is set after the first toast on mobile data, so the tip appears only while
	 * that flag is still false.
	 */
	private void showMobileTip() {
		if (!AppSettings.PLAY_MOBILE_TIP) {
			if (NetworkUtil.isMobileNetwork(activity)) {
				ToastUtil.show(activity.getResources().getString(R.string.mobile_net_tip));
				AppSettings.PLAY_MOBILE_TIP = true;
			}
		}
	}

	@Override
	public final void initViews() {
		rootView.findViewById(R.id.btn_back_from_detail).setOnClickListener(this);
		if (!AppSettings.IS_CLICK_BOOKDETAIL_DOWNLOAD)
			rootView.findViewById(R.id.unread_download_count).setVisibility(View.VISIBLE);

		// The alert buttons are found through the activity rather than rootView. When book is
		// null, none of the listeners, lists or header are set up and only a toast appears.
		if (book != null) {
			activity.findViewById(R.id.btn_cancel_alert_download).setOnClickListener(this);
			activity.findViewById(R.id.btn_sure_alert_download).setOnClickListener(this);
			activity.findViewById(R.id.btn_cancel_download_page_alert).setOnClickListener(this);
			activity.findViewById(R.id.btn_sure_download_page_alert).setOnClickListener(this);

			rootView.findViewById(R.id.btn_reload).setOnClickListener(this);
			((RadioGroup) rootView.findViewById(R.id.album_bottom_group)).setOnCheckedChangeListener(this);
			coverImage = (ImageView) rootView.findViewById(R.id.img_album_pic);
			buttonFavorite = (Button) rootView.findViewById(R.id.btn_collect_favorite);
			buttonFavorite.setOnClickListener(this);

			buttonDownloadAll = (Button) rootView.findViewById(R.id.btn_downloadall);
			buttonDownloadAll.setOnClickListener(this);

			buttonLoadMore = (Button) rootView.findViewById(R.id.btn_load_more);
			buttonLoadMore.setOnClickListener(this);

			rootView.findViewById(R.id.tab_paged_chapters_all).setOnClickListener(this);
			rootView.findViewById(R.id.tab_paged_chapters_unselect).setOnClickListener(this);

			rootView.findViewById(R.id.tab_down_btn).setOnClickListener(this);
			rootView.findViewById(R.id.btn_my_download).setOnClickListener(this);

			listChapters = bindListView(listChapters, R.id.list_chapters, chapterAdapter);
			listSecondary = bindListView(listSecondary, R.id.lst_paged_chapters, listAdapter);
            gridSeries = bindGridView(gridSeries, R.id.grid_paged_chapters, gridAdapter);
			gridPages = bindGridView(gridPages, R.id.grid_paged_chapters_all, pageAdapter);
			populateHeader(); // 书回数据填充
		} else
			ToastUtil.show("暂时无法加载此书回");
	}

	public final Chapter getChapter(int position) {
		return (Chapter) items.get(position);
	}

	/**
	 * Shows the cached items through the handler when they are loaded; otherwise it starts a fresh
	 * load.
	 */
	@Override
	public final void refreshList() {
		if (items != null) {
			showList(this.items, handler);
		} else
			loadDetail();
	}

	public final void resetListShown() {
		AppSettings.VIEW_LIST_SHOWED = false;
	}

	/**
	 * Registers a playback listener on the shared controller; pausePlayback clears it, so the two
	 * calls should be paired.
	 */
	public final void refreshPlaybackState() {
		MainPlayController.getInstance(activity).setPlayEventListener(
				new PlaybackCallback(this));
	}

	public final void pausePlayback() {
		MainPlayController.getInstance(activity).clearPlayEventListener();
	}

	@Override
	public final int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getChapter(position);
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		return view;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		if (book == null)
			return;
		
		switch (checkedId) {
		case R.id.sub_tab_introduction: // 详情/简介
			tabIndex = 1;
			rootView.findViewById(R.id.description_content).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.chapter_main_wrapper).setVisibility(View.GONE);
			rootView.findViewById(R.id.btn_reload).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_reload).setVisibility(View.GONE);
			break;
			
		case R.id.sub_tab_chapters: // 章节列表
			tabIndex = 2;
			refreshList();
            rootView.findViewById(R.id.layout_paged_grid).setVisibility(View.GONE);
			rootView.findViewById(R.id.description_content).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_chapters_tab).setVisibility(View.GONE);
			rootView.findViewById(R.id.btn_reload).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_paged_list).setVisibility(View.GONE);
            rootView.findViewById(R.id.chapter_main_wrapper).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.chapters_list).setVisibility(View.VISIBLE);
            // Jumps to the playing chapter only when this book is playing and mIndex is above 1;
            // for example, mIndex 5 selects row 4.
            if ((PlaybackState.mBookId == book.id) && (PlaybackState.mIndex > 1)) // 直接定位到当前播放处
				listChapters.setSelection(PlaybackState.mIndex - 1);

			chapterAdapter.notifyDataSetChanged();
			break;

		case R.id.sub_tab_paged_chapters: // 章节分页
			tabIndex = 3;
			refreshList();
			rootView.findViewById(R.id.chapters_list).setVisibility(View.GONE);
			rootView.findViewById(R.id.btn_reload).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_chapters_tab).setVisibility(View.GONE);
			rootView.findViewById(R.id.description_content).setVisibility(View.GONE);
            rootView.findViewById(R.id.chapter_main_wrapper).setVisibility(View.VISIBLE);
            // Kind 1 books page through a list and kind 2 books through a grid; other kinds show
            // neither.
            if (book.kind == 1) {
				rootView.findViewById(R.id.layout_paged_list).setVisibility(View.VISIBLE);
				listAdapter.notifyDataSetChanged();
			} else if (book.kind == 2) {
				rootView.findViewById(R.id.layout_paged_grid).setVisibility(View.VISIBLE);
				gridAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_reload: // 重新加载章节
			rootView.findViewById(R.id.chapter_main_wrapper).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.btn_reload).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_reload).setVisibility(View.GONE);
			refreshList();
			break;

		// Despite its id, this button starts playback through loadChapters.
		case R.id.btn_load_more: // 播放
			loadChapters();
			break;

		// Toggles the favorite in PlayHistoryStore and keeps the favorited flag and button
		// background in step with it.
		case R.id.btn_collect_favorite:
			if (favorited) {
			    buttonFavorite.setBackgroundResource(R.drawable.btn_uncollect_bg);
				PlayHistoryStore.removeFavorite(book.id);
				ToastUtil.show("已取消收藏");
				favorited = false;
			} else {
				buttonFavorite.setBackgroundResource(R.drawable.btn_collect_selector);
				PlayHistoryStore.addFavorite(book);
				ToastUtil.show("收藏成功");
				favorited = true;
			}
			break;
			
		case R.id.tab_paged_chapters_all: // 显示分页下载
		case R.id.tab_paged_chapters_unselect:
			tabIndex = 4;
			rootView.findViewById(R.id.layout_paged_list).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_paged_grid).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_chapters_tab).setVisibility(View.VISIBLE);
			if (items != null) {
				// The loop counts downloaded chapters from the start and stops at the first one
				// not in state 1 or 2, so the count equals the size only when every chapter is
				// downloaded, and only then is download-all disabled.
				int downloadedCount = 0; // 统计下载完成的
				for (Object item : items) {
					if (((Chapter) item).downloadState == 1 || ((Chapter) item).downloadState == 2)
						downloadedCount++;
					else
						break;
				}
				if (downloadedCount == items.size()) {
					buttonDownloadAll.setClickable(false);
					buttonDownloadAll.setBackgroundResource(R.drawable.btn_downloadall_disabled);
				} else {
					buttonDownloadAll.setClickable(true);
					buttonDownloadAll.setBackgroundResource(R.drawable.btn_downloadall_normal);
				}
			}
			pageAdapter.notifyDataSetChanged();
			break;

		case R.id.tab_down_btn: // 返回分页章节
			tabIndex = 3;
			if (book.kind == 1) {
				rootView.findViewById(R.id.layout_paged_list).setVisibility(View.VISIBLE);
                listAdapter.notifyDataSetChanged();
			} else if (book.kind == 2) {
				rootView.findViewById(R.id.layout_paged_grid).setVisibility(View.VISIBLE);
				gridAdapter.notifyDataSetChanged();
			}
			rootView.findViewById(R.id.layout_chapters_tab).setVisibility(View.GONE);
			break;
			
		case R.id.btn_back_from_detail:
			close();
			break;
			
		// Hides the badge and sets IS_CLICK_BOOKDETAIL_DOWNLOAD, which keeps initViews from
		// showing the badge again until startDownload clears the flag.
		case R.id.btn_my_download: // 进入我的下载
			rootView.findViewById(R.id.unread_download_count).setVisibility(View.GONE);
			AppSettings.IS_CLICK_BOOKDETAIL_DOWNLOAD = true;
			replaceFragment(R.id.main_fragment_container, new ProfileFragment());
			AnalyticsLogger.logEvent("BookDetailToDownloadEvent");
			break;

		case R.id.btn_downloadall: // 批量下载
			activity.findViewById(R.id.alert_all_download).setVisibility(View.VISIBLE); // 弹出是否批量下载
			break;
			
		case R.id.btn_cancel_alert_download:
			activity.findViewById(R.id.alert_all_download).setVisibility(View.GONE); // 取消批量下载
			break;

		case R.id.btn_sure_alert_download:
			downloadAll();
			break;

		case R.id.btn_cancel_download_page_alert: // 取消分页下载
			activity.findViewById(R.id.alert_download).setVisibility(View.GONE); // 取消分页下载
			break;
			
		// Copies the 1-based inclusive range stored by showDownloadConfirm. For rangeStart 11 and
		// rangeEnd 20, items 10 through 19 are copied, ten chapters in all.
		case R.id.btn_sure_download_page_alert: // 确认分页下载
			activity.findViewById(R.id.alert_download).setVisibility(View.GONE);

			List<Chapter> subChapters = new ArrayList<Chapter>();
			for (int i = 0; i < rangeEnd - rangeStart + 1; i++)
				subChapters.add((Chapter) items.get(rangeStart - 1 + i));

			startDownload(subChapters, null, "kw.mingxi.download.start.all", ((Chapter) subChapters.get(0)).tid,
					((Chapter) subChapters.get(0)).rid);
			pageAdapter.notifyDataSetChanged(); // 下载后刷新view
			break;
		}
	}

	/**
	 * Time of the last accepted chapter click; it starts at 0, so the first click always passes.
	 */
	private long lastClickTime;
	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.list_chapters: // 播放章节
			long currentClick = System.currentTimeMillis();
			// A click is accepted only if more than 2000 ms have passed since the last accepted
			// one. Clicks at 1000 and 2500 ms are 1500 ms apart, so the second is ignored and
			// lastClickTime stays 1000.
			if (currentClick - lastClickTime > 2000) { // 防抖处理
				lastClickTime = currentClick;
                playEpisode(position);
 			}
			break;

		// Taps in the paged list or grid download that single chapter.
		case R.id.lst_paged_chapters: // 章节分页的具体ListView的点击
		case R.id.grid_paged_chapters:
			downloadEpisode(position);
			break;

		case R.id.grid_paged_chapters_all: // 下载按照数目分页(分集下载的集)
			showDownloadConfirm(position);
			break;
		}
	}
}
