/*
 * Inflates the file-browser layout and keeps the root view, then builds a new
 * FileBrowserController on every resume from that view, the host activity and the directory given
 * to the constructor. The initialized flag is passed to each controller: false on the first resume
 * and true on every later one.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.FileBrowserController;

import com.umeng.analytics.a_2;

import java.io.File;

public class FileBrowserFragment extends BaseFragment {

	private File dir;
	private boolean initialized = false;
	/**
	 * Kept because the controller is built in onResume(), after the view is inflated.
	 */
	private View rootView;

	public FileBrowserFragment(){
	}
	public FileBrowserFragment(File f){
		dir = f;
	}
	

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		a_2.c(this.getActivity());
		rootView = inflater.inflate(R.layout.file_browser_fragment, container,
				false);
		return rootView;
	}
	
	@Override
	public final void onResume() {
		new FileBrowserController(rootView, getActivity(), dir, initialized);
		if(!initialized) initialized = true;
		super.onResume();
	}
}
