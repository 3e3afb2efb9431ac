/*
 * Inflates the shared chapter-list layout and builds a ChapterListPresenter with a false flag;
 * ChapterDetailFragment uses the same layout and class with true, so that flag is the only
 * difference between them.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.ChapterListPresenter;

public class ChapterFragment extends BaseFragment {
	
	
	public ChapterFragment(){
		
	}
	

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chapterlist_fragment, container,	false);
		new ChapterListPresenter(view, getActivity(), false);
		return view;
	}
}
