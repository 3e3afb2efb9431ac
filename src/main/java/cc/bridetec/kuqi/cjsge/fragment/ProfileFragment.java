/*
 * Inflates the profile layout and passes it, the host activity and this fragment to a
 * DownloadTaskAdapter; the adapter is not stored, so nothing here releases it.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.DownloadTaskAdapter;

public class ProfileFragment extends BaseFragment {
	
	public ProfileFragment(){
		
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_fragment, container, false);
		new DownloadTaskAdapter(view, getActivity(), this);
		return view;
	}
}
