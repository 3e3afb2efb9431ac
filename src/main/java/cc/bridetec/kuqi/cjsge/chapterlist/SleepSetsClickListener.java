/*
 * Maps each episode-count radio button to its count, with -1 for off. The value is only staged in
 * SleepSetsController.sleepMode, and nothing takes effect until applySleepMode runs.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.view.View;

import cc.bridetec.kuqi.cjsge.R;

class SleepSetsClickListener implements View.OnClickListener {
	final SleepSetsController controller;
	SleepSetsClickListener(SleepSetsController controller) {
		this.controller = controller;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rb_sets_close:
				// -1 is the value that setupViews and applySleepMode treat as off.
				controller.sleepMode = -1;
				break;
			case R.id.rb_sets_1:
				controller.sleepMode = 1;
				break;
			case R.id.rb_sets_2:
				controller.sleepMode = 2;
				break;
			case R.id.rb_sets_3:
				controller.sleepMode = 3;
				break;
			case R.id.rb_sets_5:
				controller.sleepMode = 5;
				break;
			case R.id.rb_sets_10:
				controller.sleepMode = 10;
				break;
			case R.id.rb_sets_15:
				controller.sleepMode = 15;
				break;
			default:
				break;
		}
	}
}
