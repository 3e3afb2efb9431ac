/*
 * Hides the soft keyboard whenever the custom-minutes field loses focus, which the preset buttons
 * cause by clearing its focus.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.view.View;

import cc.bridetec.kuqi.cjsge.util.ToastUtil;

class SleepTimeFocusListener implements View.OnFocusChangeListener {
	final SleepTimeController controller;
	SleepTimeFocusListener(SleepTimeController controller) {
		this.controller = controller;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			ToastUtil.hideKeyboard(controller.activity,v);
		}
	}
}
