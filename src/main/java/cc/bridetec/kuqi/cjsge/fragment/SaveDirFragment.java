/*
 * Inflates the save-directory layout and hands it, the host activity and a starting directory to a
 * FileBrowserPresenter that is not stored.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.FileBrowserPresenter;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;

import java.io.File;

public class SaveDirFragment extends BaseFragment {
	private File saveDir;
	public SaveDirFragment(){
		// Reads the parent directory from the save_dir_parent preference, with the external
		// storage root as the default; this runs in the constructor, before the fragment is
		// attached.
		saveDir = new File (PrefUtil.getString("save_dir_parent", Environment.getExternalStorageDirectory().getAbsolutePath()));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.save_dir_fragment, container, false);
		new FileBrowserPresenter(view, getActivity(), saveDir);
		return view;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
}
