/*
 * Lists the recently opened books from the cache, showing a running number, name, file count and
 * size for each row, and lets the user open, delete or go scan for more. loadData reads the recent
 * list into books, and getCount, getView, the click handlers and the delete dialog all share that
 * list; changes are written back through CacheManager.saveRecentBooks. A long press records
 * deletePosition and shows the activity's delete dialog. That dialog's OK button removes the
 * recorded entry, so the OK path depends on a long press having come first.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.TextView;

import java.util.List;

import cn.zenrevik.mingxi.R;
import cc.bridetec.kuqi.cjsge.chapterlist.BaseListFragment;
import cc.bridetec.kuqi.cjsge.store.ChapterStore;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.fragment.RankFragment;
import cc.bridetec.kuqi.cjsge.fragment.RecordFragment;
import cc.bridetec.kuqi.cjsge.fragment.ChannelListFragment;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;
import cc.bridetec.kuqi.cjsge.util.Logger;

public class LocalRecentController extends BaseListFragment implements OnItemLongClickListener {
	private TextView deleteTip;
	/**
	 * Time in milliseconds of the last accepted row tap, used to drop taps that come within one
	 * second of it.
	 */
	private long lastClickTime;
	/**
	 * Row index picked by the last long press; it stays -1 until a long press sets it.
	 */
	private int deletePosition;
	/**
	 * The same list object is later passed to saveRecentBooks, so a removal in onClick changes
	 * what gets saved.
	 */
	private List<BookModel> books;

	public LocalRecentController(View view, FragmentActivity activity,
			ChannelListFragment fragment) {
		this.lastClickTime = 0;
		this.deletePosition = -1;
		Logger.debug("LocalRecentController", "LocalRecentController()");
		this.fragment = fragment;
		init(view, activity);
	}

	@Override
	public final void initViews() {
		this.rootView.findViewById(R.id.btn_scan).setOnClickListener(this);
		this.rootView.findViewById(R.id.btn_recent_clear).setOnClickListener(this);
		this.rootView.findViewById(R.id.btn_local_back).setOnClickListener(this);
		// The delete dialog's buttons are found on the activity rather than on rootView, so they
		// belong to the activity layout, not this list's view.
		this.activity.findViewById(R.id.btn_rdl_cancel).setOnClickListener(this);
		this.activity.findViewById(R.id.btn_rdl_ok).setOnClickListener(this);
		showEmptyHint(R.id.resource_list_view);
		this.listView.setOnItemLongClickListener(this);
	}

	/**
	 * Throws for a position outside 0 to size minus 1; callers pass adapter positions from the
	 * current list.
	 */
	public final BookModel getBook(int i) {
		return (BookModel) this.books.get(i);
	}

	@Override
	public final void refreshList() {
		// itemCount is reset first so that a null or empty result leaves it at zero.
		this.count = 0;
		this.books = ChapterStore.getInstance().getRecentList();
		// On a null or empty list the clear bar is hidden and the method returns early, without
		// calling notifyDataSetChanged on this path.
		if (this.books == null || this.books.size() == 0) {
			this.rootView.findViewById(R.id.layout_recent_clear).setVisibility(8);
			return;
		}
		this.count = this.books.size();
		this.rootView.findViewById(R.id.layout_recent_clear).setVisibility(0);
		// The list just read is written straight back to the cache before the adapter is told to
		// redraw.
		ChapterStore.saveRecentList(this.books);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// A null list counts as zero rows, so the adapter can ask for the count before loadData
		// has filled books.
		int size = this.books != null ? this.books.size() : 0;
		return size;
	}

	@Override
	public Object getItem(int position) {
		return getBook(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View inflate;
		LocalRecentViewHolder localRecentViewHolder;
		// A row is inflated only once, and its TextViews are kept in a LocalRecentViewHolder tag;
		// recycled rows reuse that holder, so findViewById runs only on inflate.
		if (convertView == null) {
			inflate = this.inflater.inflate(R.layout.item_recent_list, null);
			localRecentViewHolder = new LocalRecentViewHolder();
			localRecentViewHolder.number = (TextView) inflate.findViewById(R.id.text_list_num);
			localRecentViewHolder.name = (TextView) inflate
					.findViewById(R.id.text_resource_name);
			localRecentViewHolder.fileCount = (TextView) inflate
					.findViewById(R.id.text_download_info);
			localRecentViewHolder.size = (TextView) inflate.findViewById(R.id.text_size);
			inflate.setTag(localRecentViewHolder);
		} else {
			inflate = convertView;
			localRecentViewHolder = (LocalRecentViewHolder) convertView.getTag();
		}
		BookModel book = getBook(position);
		// Numbers are one-based: position 0 shows "1".
		localRecentViewHolder.number.setText(new StringBuilder(String.valueOf(position + 1))
				.toString());
		localRecentViewHolder.name.setText(book.name);
		// Example: a book with fileCount 12 shows "12" followed by the Chinese suffix for files.
		localRecentViewHolder.fileCount.setText(new StringBuilder(String.valueOf(book.count))
				.append("个文件").toString());
		localRecentViewHolder.size.setText(book.path);
		return inflate;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_local_back:
			close();
			return;
		case R.id.btn_scan:
		case R.id.btn_recent_clear:
			// The folder scan screen is added to the back stack only when external storage reports
			// "mounted"; otherwise a no-card tip is shown. The scan and clear buttons both take
			// this same path.
			if (Environment.getExternalStorageState().equals("mounted")) {
				FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.fragment_container, new RecordFragment());
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.addToBackStack(null);
				transaction.commit();
				return;
			}
			ToastUtil.show(Constants.TIP_NO_SDCARD);
			return;
		case R.id.btn_rdl_cancel:
			this.activity.findViewById(R.id.idio_recent_del).setVisibility(8);
			return;
		case R.id.btn_rdl_ok:
			// Removes the entry chosen by the last long press, saves the shorter list and redraws
			// the rows, then hides the dialog.
			this.books.remove(this.deletePosition);
			ChapterStore.saveRecentList(this.books);
			this.adapter.notifyDataSetChanged();
			this.activity.findViewById(R.id.idio_recent_del).setVisibility(8);
			return;
		default:
			return;
		}
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
		long currentTimeMillis = System.currentTimeMillis();
		// Taps within 1000 ms of the last accepted one are ignored, so a double tap opens only one
		// BookListFragment. Example: taps at 5000 and 5600 ms open once, and a tap at 6100 ms
		// opens again.
		if (currentTimeMillis - this.lastClickTime > 1000) {
			this.lastClickTime = currentTimeMillis;
			RankFragment bookListFragment = new RankFragment(getBook(position));
			// The fragment gets a fixed Chinese label meaning local resources as its source name.
			bookListFragment.tag = "本地资源";
			replaceFragment(R.id.fragment_container, bookListFragment);
		}
	}

	@Override
	public final boolean onItemLongClick(AdapterView adapterView, View view,
			int position, long id) {
		// The position is stored for the OK button, and the dialog prompt is filled with that
		// book's name inside a Chinese delete question.
		this.deletePosition = position;
		this.activity.findViewById(R.id.idio_recent_del).setVisibility(0);
		this.deleteTip = (TextView) this.activity.findViewById(R.id.text_rdl_info);
		this.deleteTip.setText("真的要删除'" + ((BookModel) this.books.get(position)).name + "'吗？");
		// Returning true consumes the long press, so the list does not also fire onItemClick for
		// it.
		return true;
	}
}
