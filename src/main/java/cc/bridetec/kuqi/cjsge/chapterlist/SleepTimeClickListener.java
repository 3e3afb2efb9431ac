/*
 * Stages the sleep timer choice in SleepTimeController.timeMode: off stores -1 and each preset
 * stores its number. The custom button stores 134217872, focuses the minutes field, opens the
 * keyboard and shows btn_custom_input. Nothing reaches the timer until applyTimeMode runs.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.view.View;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

class SleepTimeClickListener implements View.OnClickListener {
	final SleepTimeController controller;
	SleepTimeClickListener(SleepTimeController controller) {
		this.controller = controller;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rb_time_close:
				// Clearing focus lets SleepTimeFocusListener hide the keyboard, and every
				// non-custom choice hides the custom-input button.
				controller.customInput.clearFocus();
				controller.timeMode = -1;
				controller.rootView.findViewById(R.id.btn_custom_input).setVisibility(View.GONE);
				break;
			case R.id.rb_time_10:
				controller.customInput.clearFocus();
				controller.timeMode = 10;
				controller.rootView.findViewById(R.id.btn_custom_input).setVisibility(View.GONE);
				break;
			case R.id.rb_time_20:
				controller.customInput.clearFocus();
				controller.timeMode = 20;
				controller.rootView.findViewById(R.id.btn_custom_input).setVisibility(View.GONE);
				break;
			case R.id.rb_time_30:
				controller.customInput.clearFocus();
				controller.timeMode = 30;
				controller.rootView.findViewById(R.id.btn_custom_input).setVisibility(View.GONE);
				break;
			case R.id.rb_time_60:
				controller.customInput.clearFocus();
				controller.timeMode = 60;
				controller.rootView.findViewById(R.id.btn_custom_input).setVisibility(View.GONE);
				break;
			case R.id.rb_time_90:
				controller.customInput.clearFocus();
				controller.timeMode = 90;
				controller.rootView.findViewById(R.id.btn_custom_input).setVisibility(View.GONE);
				break;
			case R.id.rb_time_custom:
				// customInput is assigned only at the end of setupViews, so this relies on clicks
				// coming after setup.
				controller.customInput.requestFocus();
				ToastUtil.showKeyboard(controller.activity,controller.customInput);
				controller.timeMode = 134217872;
				controller.rootView.findViewById(R.id.btn_custom_input).setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
}
