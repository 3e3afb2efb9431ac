package cc.bridetec.kuqi.cjsge.fragment;

import android.support.v4.app.FragmentManager;
import android.view.View;

import cc.bridetec.kuqi.cjsge.util.AppSettings;

class RecordBackListener implements View.OnClickListener {

	final RecordFragment owner;

	RecordBackListener(RecordFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = owner.getActivity().getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			// Pop past the nested file browser entries as well.
			int index = fm.getBackStackEntryCount() - AppSettings.SUB_FILE_COUNT;
			// With fm.getBackStackEntryCount() at 5, SUB_FILE_COUNT 2 gives index 3. A count of 0 gives 5, clamped to
			// 4. A count of 7 gives -2, and nothing is popped.
			if (index >= fm.getBackStackEntryCount()) {
				index = fm.getBackStackEntryCount() - 1;
			}
			if (index < fm.getBackStackEntryCount() && index > -1) {
				fm.popBackStack(fm.getBackStackEntryAt(index).getId(),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}
}
