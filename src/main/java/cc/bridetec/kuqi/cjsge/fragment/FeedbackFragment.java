/*
 * Inflates the feedback layout, builds a MenuController on it with the host activity, and keeps it
 * so that onDestroy() can tell it the menu closed.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.MenuController;

public class FeedbackFragment extends BaseFragment {
	/**
	 * Null until onCreateView() runs, which is the case onDestroy() checks for.
	 */
	private MenuController presenter;
	
	public FeedbackFragment(){
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.feedback_fragment, container, false);
		presenter = new MenuController(view, getActivity());
		return view;
	}
	
	/**
	 * Notifies the presenter before the superclass call. The null check covers onCreateView() never having
	 * run.
	 */
	@Override
	public final void onDestroy() {
		if(presenter != null) {
			presenter.onMenuClosed();
		}
		super.onDestroy();
	}
}
