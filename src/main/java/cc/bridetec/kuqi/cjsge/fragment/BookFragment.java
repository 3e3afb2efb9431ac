/*
 * Inflates the collect-book layout and hands the view and host activity to a CollectPresenter; the
 * presenter is not stored, so nothing here releases it or forwards lifecycle calls to it.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.CollectPresenter;

public class BookFragment extends BaseFragment {

	public BookFragment(){}
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.collect_book_fragment, container, false);
		new CollectPresenter(view, getActivity());
		return view;
	}

}
