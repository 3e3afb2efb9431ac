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
	public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category_fragment, container, false);
		// Kept so that l() can release it.
		presenter = new CategoryPresenter(view, c());
		return view;
	}
	
	/**
	 * Releases before the superclass call. The null check covers a() never having run.
	 */
	@Override
	public final void l() {
		if(presenter != null) {
			presenter.release();
		}
		super.l();
	}
}
