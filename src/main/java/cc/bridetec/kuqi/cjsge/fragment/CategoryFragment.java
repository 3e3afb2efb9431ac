package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.CategoryPresenter;

public class CategoryFragment extends BaseFragment {

	public CategoryFragment(){}

	private CategoryPresenter presenter;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category_fragment, container, false);
		// Kept so that onDestroy() can release it.
		presenter = new CategoryPresenter(view, getActivity());
		return view;
	}
	
	/**
	 * Releases before the superclass call. The null check covers onCreateView() never having run.
	 */
	@Override
	public final void onDestroy() {
		if(presenter != null) {
			presenter.release();
		}
		super.onDestroy();
	}
}
