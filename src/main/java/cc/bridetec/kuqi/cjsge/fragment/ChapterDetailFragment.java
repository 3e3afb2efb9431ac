/*
 * Inflates the shared chapter-list layout and builds a ChapterListPresenter with a true flag;
 * ChapterFragment uses the same layout and class with false, so that flag is the only difference
 * between them.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.ChapterListPresenter;

public class ChapterDetailFragment extends BaseFragment {
	
	public ChapterDetailFragment(){
		
	}

	

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chapterlist_fragment, container,	false);
		new ChapterListPresenter(view, getActivity(), true);
		return view;
	}
}
