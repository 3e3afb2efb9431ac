package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.TabNavigationListener;

public class SettingsFragment extends BaseFragment {

	public SettingsFragment() {

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, container, false);
		// The listener is not kept; it gets the view and getActivity(), and nothing here releases it.
		new TabNavigationListener(view, getActivity());
		return view;
	}
}
