/*
 * Inflates the sleep-list layout and passes it, the host activity and this fragment to a
 * CommentPresenter; the presenter is not stored, so no later lifecycle call here reaches it.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.CommentPresenter;

public class CommentFragment extends BaseFragment {

	public CommentFragment(){}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sleep_list_fragment, container, false);
		new CommentPresenter(view, getActivity(), this);
		return view;
	}
}
