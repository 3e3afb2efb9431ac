package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.SleepSetsController;

public class HistoryFragment extends BaseFragment {
	private SleepSetsController presenter;
	
	public HistoryFragment(){
	}


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history_fragment, container, false);
		presenter = new SleepSetsController(view, getActivity());
		return view;
	}
	
	/**
	 * Applies the sleep mode after the superclass call, and skips it when onCreateView() never built the
	 * presenter.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if(presenter != null){
			presenter.applySleepMode();
		}
	}
}
