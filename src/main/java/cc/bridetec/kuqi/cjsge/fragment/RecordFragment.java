/*
 * Shows a record screen whose back control pops past nested file-browser entries. Each inflation
 * raises the shared AppSettings.SUB_FILE_COUNT. If external storage is mounted, it then adds a
 * FileBrowserFragment rooted at the storage directory into the record_file_browser container as
 * its own back-stack entry; otherwise it shows the no-sdcard view.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.util.AppSettings;

public class RecordFragment extends BaseFragment {

	public RecordFragment() {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Counts each inflation for RecordBackListener, which pops that many extra entries. onDestroy()
		// resets the count to 0.
		AppSettings.SUB_FILE_COUNT++;
		View view = inflater.inflate(R.layout.record_fragment, container,
				false);
		view.findViewById(R.id.record_back)
				.setOnClickListener(new RecordBackListener(this));
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			FragmentTransaction transaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			transaction.add(R.id.record_file_browser,
					new FileBrowserFragment(Environment
							.getExternalStorageDirectory()));
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// The entry gets no name; RecordBackListener finds entries by index and id instead.
			transaction.addToBackStack(null);
			transaction.commit();
		} else {
			view.findViewById(R.id.record_no_sdcard)
					.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		AppSettings.SUB_FILE_COUNT = 0;
	}
}
