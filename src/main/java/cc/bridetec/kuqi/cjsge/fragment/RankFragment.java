/*
 * Inflates the rank layout and builds a ChapterAdapter from the book model and the from-search
 * flag set by the constructor, keeping it so that onDestroy() can hide its list.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.ChapterAdapter;
import cc.bridetec.kuqi.cjsge.model.BookModel;

public class RankFragment extends BaseFragment {

	private ChapterAdapter presenter;
	private BookModel bookModel;
	private boolean fromSearch;

	/**
	 * Leaves bookModel null and fromSearch false.
	 */
	public RankFragment(){}

	/**
	 * Same as the two-argument constructor with fromSearch false.
	 */
	public RankFragment(BookModel bookModel){
		this.bookModel = bookModel;
		this.fromSearch = false;
	}
	
	public RankFragment(BookModel bookModel, boolean fromSearch){
		this.bookModel = bookModel;
		this.fromSearch = fromSearch;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		View chapterListFragment = inflater.inflate(
				R.layout.rank_fragment, container,
				false);
		presenter = new ChapterAdapter(chapterListFragment, getActivity(), bookModel,
				fromSearch);
		// Also gives the adapter a reference back to this fragment.
		presenter.fragment = this;
		return chapterListFragment;
	}

	/**
	 * Hides the list before the superclass call, and skips that when onCreateView() never built the
	 * presenter.
	 */
	@Override
	public final void onDestroy() {
		if(presenter != null) {
			presenter.hideList();
		}
		super.onDestroy();
	}

}
