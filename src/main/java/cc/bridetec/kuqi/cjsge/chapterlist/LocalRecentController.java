/*
 * A list screen of recently used local books taken from ChapterStore.getRecentList, each row
 * showing its position, name, file count and path. Tapping a row opens a RankFragment for that
 * BookModel. A long press remembers the row and shows a delete confirmation; confirming removes
 * the entry and saves the list through ChapterStore.saveRecentList. The two record buttons open a
 * RecordFragment when external storage is mounted.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.fragment.BaseFragment;
import cc.bridetec.kuqi.cjsge.fragment.RankFragment;
import cc.bridetec.kuqi.cjsge.fragment.RecordFragment;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.store.ChapterStore;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

import java.util.List;

public class LocalRecentController extends BaseListFragment implements OnItemLongClickListener {
	private long lastClickTime = 0;
	/**
	 * Null until refreshList runs; getCount guards against that.
	 */
	private List items;
	/**
	 * Set by onItemLongClick and read when the delete is confirmed.
	 */
	private int selectedPosition = -1;
	private TextView deleteHint;

	public LocalRecentController(View view, FragmentActivity activity, BaseFragment fragment) {
		Logger.debug("LocalRecentController", "LocalRecentController()");
		this.fragment = fragment;
		init(view, activity);
	}

	@Override
	public final void initViews() {
		rootView.findViewById(R.id.record1).setOnClickListener(this);
		rootView.findViewById(R.id.record2).setOnClickListener(this);
		rootView.findViewById(R.id.record_title_icon).setOnClickListener(this);
		// The delete confirmation buttons belong to the activity's layout, not to rootView.
		activity.findViewById(R.id.item_delete_cancel).setOnClickListener(this);
		activity.findViewById(R.id.item_delete_sure).setOnClickListener(this);
		showEmptyHint(R.id.recent_list_empty);
		listView.setOnItemLongClickListener(this);
	}

	public final BookModel getRecentItem(int i) {
		return (BookModel) items.get(i);
	}

	@Override
	public final void refreshList() {
		// With no entries, count stays 0, the loading view is hidden and the rows are cleared.
		count = 0;
		items = ChapterStore.getInstance().getRecentList();
		if(items == null || items.size() == 0) {
			rootView.findViewById(R.id.loading_info).setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			return;
		}
		count = items.size();
		rootView.findViewById(R.id.loading_info).setVisibility(View.VISIBLE);
		// Writes the list just loaded back to storage before the rows are redrawn.
		ChapterStore.saveRecentList(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// Reads the list size directly, so the row count follows deletions that the count field
		// does not track.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getRecentItem(position);
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		if(view == null) {
			view = inflater.inflate(R.layout.list_item_recent, null);
			RecentViewHolder holder = new RecentViewHolder();
			holder.indexView = (TextView) view.findViewById(R.id.item_no);
			holder.nameView = (TextView) view.findViewById(R.id.item_name);
			holder.countView = (TextView) view.findViewById(R.id.item_count);
			holder.pathView = (TextView) view.findViewById(R.id.item_path);
			view.setTag(holder);
		}
		RecentViewHolder holder = (RecentViewHolder) view.getTag();
		BookModel record = getRecentItem(i);
		// Shows a 1-based number, so position 0 shows "1".
		holder.indexView.setText(new StringBuilder(String.valueOf(i + 1)).toString());
		holder.nameView.setText(record.name);
		holder.countView.setText((new StringBuilder(String.valueOf(record.count))).append("个文件").toString());
		holder.pathView.setText(record.path);
		return view;
	}

	@Override
	public final void onClick(View view) {
		switch(view.getId()) {
		case R.id.record1:
		case R.id.record2:
			// Opens RecordFragment only when external storage is mounted; otherwise a no-card
			// toast is shown.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				FragmentTransaction t1 = activity.getSupportFragmentManager().beginTransaction();
				t1.add(R.id.main_third_layout, new RecordFragment());
				t1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				t1.addToBackStack(null);
				t1.commit();
			} else {
				ToastUtil.show(Constants.TIP_NO_SDCARD);
			}
		// The record cases fall through to this break.
		default: break;

		case R.id.record_title_icon:
		    this.close();
		    return;

		case R.id.item_delete_cancel:
		    activity.findViewById(R.id.recent_delete_layout).setVisibility(View.GONE);
		    return;

		case R.id.item_delete_sure:
			// Removes by index, so later rows shift up by one before the list is saved and
			// redrawn.
			items.remove(this.selectedPosition);
			ChapterStore.saveRecentList(this.items);
			adapter.notifyDataSetChanged();
			activity.findViewById(R.id.recent_delete_layout).setVisibility(View.GONE);
		}
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		long l1 = System.currentTimeMillis();
		// Taps within 1000 ms of the last accepted one are ignored.
		if(l1 - lastClickTime > 1000L) {
			lastClickTime = l1;
			RankFragment RankFragment = new RankFragment(getRecentItem(i));;
			RankFragment.tag = "本地资源";
			replaceFragment(R.id.main_third_layout, RankFragment);
		}
	}

	@Override
	public final boolean onItemLongClick(AdapterView adapterview, View view, int i, long l) {
		selectedPosition = i;
		activity.findViewById(R.id.recent_delete_layout).setVisibility(View.VISIBLE);
		deleteHint = (TextView) activity.findViewById(R.id.delete_hint);
		// Builds the confirmation prompt by placing the book's name in quotes between fixed prefix
		// and suffix text.
		StringBuilder stringbuilder = (new StringBuilder("\u771F\u7684\u8981\u5220\u9664'")).append(((BookModel)items.get(i)).name);
		stringbuilder.append("'吗？");
		deleteHint.setText(stringbuilder);
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}
}
