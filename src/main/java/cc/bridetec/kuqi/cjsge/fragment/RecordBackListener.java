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
		FragmentManager fm = owner.c().e();
		if (fm.c() > 0) {
			// Pop past the nested file browser entries as well.
			int index = fm.c() - AppSettings.SUB_FILE_COUNT;
			// With fm.c() at 5, SUB_FILE_COUNT 2 gives index 3. A count of 0 gives 5, clamped to
			// 4. A count of 7 gives -2, and nothing is popped.
			if (index >= fm.c()) {
				index = fm.c() - 1;
			}
			if (index < fm.c() && index > -1) {
				fm.a(fm.a(index).a(),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}
}
