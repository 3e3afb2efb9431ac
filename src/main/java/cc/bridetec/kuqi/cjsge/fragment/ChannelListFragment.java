/*
 * Inflates the local-recent layout and hands it, the host activity and this fragment to a
 * LocalRecentController; the controller is not stored, so no later lifecycle call here reaches it.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.LocalRecentController;

public class ChannelListFragment extends BaseFragment {
	
	
	public ChannelListFragment(){
		
	}
	

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.local_recent_fragment, container, false);
		new LocalRecentController(view, getActivity(), this);
		return view;
	}
	
	
}
