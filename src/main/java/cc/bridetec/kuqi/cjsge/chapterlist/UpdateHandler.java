/*
 * Updates a BookListPresenter's chapter screen on the thread whose Looper was current when this
 * handler was built. Depending on the message code it shows the loading spinner, the list for the
 * current tab, or the reload panel. It reads the presenter's tabIndex, book, adapters and fragment
 * directly, so those must be set before messages arrive.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.analytics.Analytics;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;

class UpdateHandler extends Handler {
	final BookListPresenter player;
	UpdateHandler(BookListPresenter player) {
		this.player = player;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// The list stays hidden after onDetailLoaded; only tabs 2 and 3 show the spinner, and
			// other tabs show neither.
			case 134217729:
				player.onDetailLoaded();
				player.rootView.findViewById(R.id.loading_progress_load_failed).setVisibility(View.GONE);
				player.rootView.findViewById(R.id.play_list_container).setVisibility(View.GONE);
				if(player.tabIndex == 2 || player.tabIndex == 3 ){
					player.rootView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
				}
				break;
			case 134217731:
				player.rootView.findViewById(R.id.loading_progress_load_failed).setVisibility(View.GONE);
				player.rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
				// Tab 4 refreshes pageAdapter, tab 3 a kind-dependent adapter, and tab 2
				// chapterAdapter, also showing load_pre; other tabs leave the list container as it
				// was.
				switch (player.tabIndex) {
					case 4:
						player.rootView.findViewById(R.id.play_list_container).setVisibility(View.VISIBLE);
						player.pageAdapter.notifyDataSetChanged();
						break;
					case 3:
						player.rootView.findViewById(R.id.play_list_container).setVisibility(View.VISIBLE);
						if(player.book != null){
							// Book kinds other than 1 and 2 refresh no adapter.
							if(player.book.kind== 1){
								player.listAdapter.notifyDataSetChanged();
							}else if(player.book.kind== 2){
								player.gridAdapter.notifyDataSetChanged();
							}
						}
						break;
					case 2:
						player.rootView.findViewById(R.id.play_list_container).setVisibility(View.VISIBLE);
						player.rootView.findViewById(R.id.load_pre).setVisibility(View.VISIBLE);
						// When the shown book is the playing one, the list selects
						// PlaybackState.mIndex - 1, so position 4 for mIndex 5; an mIndex of 1 or
						// less leaves the position alone.
						if(player.book != null && PlaybackState.mBookId == player.book.id){
							if(player.listView != null && PlaybackState.mIndex > 1){
								player.listView.setSelection(PlaybackState.mIndex-1);
							}
						}
						player.chapterAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
				// Logged on every such message, whatever the tab.
				Analytics.logEvent("view", this.player.fragment.subTag, this.player.book.id,  this.player.fragment.tag);
				break;
			case BaseListFragment.LIST_FAILED:
				// The failure text and 重新加载 take the chapter area's place until a reload.
				player.rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
				player.rootView.findViewById(R.id.chapter_main_wrapper).setVisibility(View.GONE);
				player.rootView.findViewById(R.id.layout_reload).setVisibility(View.VISIBLE);
				player.rootView.findViewById(R.id.btn_reload).setVisibility(View.VISIBLE);
				player.rootView.findViewById(R.id.loading_progress_load_failed).setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
}
