/*
 * Inflates the search-result layout and builds a SearchResultPresenter for the keyword given to
 * the constructor, keeping it so that onDestroy() can release it.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.SearchResultPresenter;
import cc.bridetec.kuqi.cjsge.util.AppSettings;

public class SearchResultFragment extends BaseFragment {
	
	private SearchResultPresenter presenter;
	private String keyword;
	
	public SearchResultFragment(){}

	public SearchResultFragment(String keyword){
		this.keyword = keyword;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_result_fragment, container, false);
		presenter = new SearchResultPresenter(view, getActivity(), keyword);
		return view;
	}
    
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if(presenter != null){
			presenter.release();
		}
		// Set on every destroy, even when onCreateView() never built a presenter, so the shared
		// flag always records that a result screen closed.
		AppSettings.SEARCH_RESULT_CLOSED = true;
	}
}
