/*
 * Shows a grid of books loaded through Repository.loadBooks in one of two modes chosen by
 * isUpdateList: update counts with the source title "最新", or chapter counts with "最热". The view
 * also acts as the grid's adapter and click listener, and uses rootView, inflater, activity and
 * replaceFragment from BaseListFragment. ChapterLoadCallback and ChapterHandler both receive this
 * view; bookList is never assigned in this class.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.App;
import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.fragment.ContentFragment;

import java.util.List;

public class ChapterListPresenter extends BaseListFragment {
	List bookList;
	/**
	 * Time of the last accepted item click, used to ignore taps that come too quickly.
	 */
	private long lastClickTime = 0; // 防止点击事件的快速响应
	Handler handler = new ChapterHandler(this);
	private boolean isUpdateList;

	public ChapterListPresenter(View rootView, FragmentActivity activity,
			boolean isUpdateList) {
		// Assigned before init so that anything init triggers already sees the mode.
		this.isUpdateList = isUpdateList;
		init(rootView, activity);
	}

	@Override
	public final void initViews() {
		rootView.findViewById(R.id.load_book_list_btn).setOnClickListener(this);
		GridView gridView = (GridView) rootView.findViewById(R.id.book_list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Positions index straight into bookList; both getItem and the row binding go through here.
	 */
	public final BookModel getBook(int position) {
		return (BookModel) bookList.get(position);
	}

	@Override
	public void refreshList() {
		Repository.loadBooks(new ChapterLoadCallback(this),
				isUpdateList);
	}

	/** Drops list updates still on their way to the views. */
	public void release() {
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public Object getItem(int position) {
		return this.getBook(position);
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		// Inflates and builds a holder only for a new row; recycled rows reuse the holder kept in
		// the view tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.book_list_item, null);
			ChapterViewHolder chapterHolder = new ChapterViewHolder();
			chapterHolder.coverImage = (ImageView) convertView
					.findViewById(R.id.m_book_cover);
			chapterHolder.nameText = (TextView) convertView
					.findViewById(R.id.m_book_name_text);
			chapterHolder.descText = (TextView) convertView
					.findViewById(R.id.m_book_describe_text);
			chapterHolder.countText = (TextView) convertView
					.findViewById(R.id.m_book_chapter_count);
			chapterHolder.descText = (TextView) convertView
					.findViewById(R.id.m_book_describe_text);
			convertView.setTag(chapterHolder);
		}

		ChapterViewHolder chapterHolder = (ChapterViewHolder) convertView
				.getTag();
		// Rows are filled only when bookList has entries.
		if (this.bookList != null && this.bookList.size() != 0) {
			BookModel book = getBook(position);
			chapterHolder.nameText.setText(book.name);
			chapterHolder.descText.setText(book.description);
			// Update mode shows "更新至N回" with the item's default color; otherwise the chapter count
			// gets the string suffix and the price color.
			if (isUpdateList) {
				chapterHolder.countText.setText("更新至" + book.updateCount + "回");
			} else {
				chapterHolder.countText.setText(book.count
						+ activity.getResources().getString(R.string.book_chapter_num_suffix));
				chapterHolder.countText.setTextColor(activity.getResources().getColor(
						R.color.book_list_item_price));
			}
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(book.coverUrl, chapterHolder.coverImage,
					App.getImageOptions());
		}
		return convertView;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Shows the progress holder, hides the button and the grid, then reloads with the same
		// mode.
		case R.id.load_book_list_btn:
			rootView.findViewById(R.id.progress_holder).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.load_book_list_btn).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.book_list).setVisibility(View.GONE);
			refreshList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		// 防止快速点击
		long timeTemp = System.currentTimeMillis();
		// Accepts a click only more than 2000 ms after the last accepted one: clicks at 10000 and
		// 11500 keep just the first, and because rejected clicks do not update lastClickTime, a
		// click at 12001 is accepted.
		if (timeTemp - lastClickTime > 2000) {
			lastClickTime = timeTemp;

			BookModel book = (BookModel) bookList.get(position);
			ContentFragment bookDetailFragment = new ContentFragment(book);
			if (isUpdateList) {// 更新列表
				bookDetailFragment.tag = "最新";
			} else {
				bookDetailFragment.tag = "最热";
			}
			replaceFragment(R.id.main_fragment_container, bookDetailFragment);
		}
	}
}
