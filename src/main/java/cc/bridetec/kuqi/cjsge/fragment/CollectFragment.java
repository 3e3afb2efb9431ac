package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.SleepTimeController;

public class CollectFragment extends BaseFragment {
	private SleepTimeController presenter;
	
	public CollectFragment(){
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.collect_fragment, container, false);
		presenter = new SleepTimeController(view, getActivity());
		return view;
	}
	
	/**
	 * Applies the time mode after the superclass call, and skips it when onCreateView() never built the
	 * presenter.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if(presenter != null){
			presenter.applyTimeMode();
		}
	}
}
