/*
 * Backs the sleep-timer screen. The constructor stages the active AppSettings.SLEEP_TIME_MODE in
 * timeMode, and setupViews checks the matching button and restores the custom minutes.
 * SleepTimeClickListener, SleepTimeFocusListener and SleepTimeTextWatcher share the
 * package-private fields. parseCustomMinutes validates typed minutes into customMinutes, and
 * applyTimeMode commits both to AppSettings and restarts or cancels the timer through
 * SleepTimerManager.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioButton;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

public class SleepTimeController implements OnClickListener {
	FragmentActivity activity;
	/**
	 * -1 for off; 10, 20, 30, 60 or 90 for presets; 134217872 for custom minutes.
	 */
	int timeMode;
	View rootView;
	EditText customInput;
	private OnClickListener radioListener = new SleepTimeClickListener(this);
	/**
	 * Minutes used in custom mode; 10 until a valid entry or a saved value replaces it.
	 */
	private int customMinutes = 10;
	public SleepTimeController(View originView, FragmentActivity activity) {
		super();
		this.activity = activity;
		rootView = originView;
		timeMode = AppSettings.SLEEP_TIME_MODE;
		setupViews();
	}

	/**
	 * 判断自定义时间输入框是否为空
	 */
	private boolean isInputEmpty() {
		boolean flag = true;
		try {
			String temp = customInput.getText().toString();
			if (temp == null || temp.equals("") || temp.equals("null")) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 校验输入的自定义分钟数并保存，输入合法时返回 true
	 */
	boolean parseCustomMinutes(){
		// "45" stores 45 and returns true. "05" clears the field, shows the zero tip and returns
		// false. "4a" clears the field silently. "1500" clears it, shows the 24-hour tip, resets
		// to 10 and still returns true. An empty field or an int overflow makes parseInt throw,
		// returning false with customMinutes unchanged.
		boolean flag=false;
		try {
			String temp = customInput.getText().toString();
			for (int i = 0; i < temp.length(); i++) {
				if (i == 0 ) {
					int tempValue = "0".indexOf(temp.substring(i, i + 1)+"");
					if (tempValue == 0) {
						customInput.setText("");
						ToastUtil.show(Constants.TIP_CUSTOM_TIME_ILLEGAL_0);
						return flag;
					}
				}
				int tempValue = "0123456789".indexOf(temp.substring(i, i + 1)+"");
				if (tempValue == -1) {
					customInput.setText("");
					return flag;
				}
			}
			int result = Integer.parseInt(temp);
			// Stored before the range checks, which put back 10 on failure.
			customMinutes = result;
			if(customMinutes >= 24 * 60){
				customInput.setText("");
				ToastUtil.show(Constants.TIP_CUSTOM_TIME_ILLEGAL_24);
				customMinutes = 10;
			} 
			if(customMinutes == 0){
				customInput.setText("");
				ToastUtil.show(Constants.TIP_CUSTOM_TIME_ILLEGAL_0);
				customMinutes = 10;
			}
			flag=true;
		} catch (Exception e) {
			flag=false;
		}
		return flag;
	}
	/**
	 * 设置原始视图
	 */
	public void setupViews() {
		rootView.findViewById(R.id.btn_sleep_time_back).setOnClickListener(this);
		rootView.findViewById(R.id.btn_custom_input).setVisibility(View.GONE);
		switch (timeMode) {
		case -1:
			break;
		case 10:
			((RadioButton) rootView.findViewById(R.id.rb_time_10)).setChecked(true);
			break;
		case 20:
			((RadioButton) rootView.findViewById(R.id.rb_time_20)).setChecked(true);
			break;
		case 30:
			((RadioButton) rootView.findViewById(R.id.rb_time_30)).setChecked(true);
			break;
		case 60:
			((RadioButton) rootView.findViewById(R.id.rb_time_60)).setChecked(true);
			break;
		case 90:
			((RadioButton) rootView.findViewById(R.id.rb_time_90)).setChecked(true);
			break;
		case 134217872: //自定义
			((RadioButton) rootView.findViewById(R.id.rb_time_custom)).setChecked(true);
			rootView.findViewById(R.id.btn_custom_input).setVisibility(View.VISIBLE);
			// -1 means no custom minutes were saved, so the field shows 10 and customMinutes keeps
			// its default.
			if(AppSettings.SLEEP_CUSTOM_MINS != -1){
				customMinutes = AppSettings.SLEEP_CUSTOM_MINS;
				((EditText) rootView.findViewById(R.id.et_custom_time)).setText("" + AppSettings.SLEEP_CUSTOM_MINS);
			}else{
				((EditText) rootView.findViewById(R.id.et_custom_time)).setText("10");
			}
			break;
		default:
			break;
		}
		((RadioButton) rootView.findViewById(R.id.rb_time_close)).setOnClickListener(radioListener);
		((RadioButton) rootView.findViewById(R.id.rb_time_10)).setOnClickListener(radioListener);
		((RadioButton) rootView.findViewById(R.id.rb_time_20)).setOnClickListener(radioListener);
		((RadioButton) rootView.findViewById(R.id.rb_time_30)).setOnClickListener(radioListener);
		((RadioButton) rootView.findViewById(R.id.rb_time_60)).setOnClickListener(radioListener);
		((RadioButton) rootView.findViewById(R.id.rb_time_90)).setOnClickListener(radioListener);
		((RadioButton) rootView.findViewById(R.id.rb_time_custom)).setOnClickListener(radioListener);
		// The text above is set before the watcher is attached, so restoring it does not reach
		// SleepTimeTextWatcher.
		customInput = (EditText) rootView.findViewById(R.id.et_custom_time);
		customInput.setOnFocusChangeListener(new SleepTimeFocusListener(this));
		customInput.addTextChangedListener(new SleepTimeTextWatcher(this));
	}

	public void applyTimeMode() {
		if(isInputEmpty()){
			customInput.setText("10");
		}
		// Switching from 30 to custom with customMinutes 45 clears the episode mode, cancels the
		// old timer, saves 45 and restarts for 45. Editing to 50 later takes the else branch and
		// restarts for 50 with no cancel. Choosing a preset sets SLEEP_CUSTOM_MINS to -1, so the
		// next visit shows 10.
		if (AppSettings.SLEEP_TIME_MODE != timeMode) {
			AppSettings.SLEEP_TIME_MODE = timeMode;
			SleepTimerManager stManager = SleepTimerManager
					.getInstance(activity);
			if (AppSettings.SLEEP_TIME_MODE == -1) {
				stManager.cancelSleep();
			} else if(AppSettings.SLEEP_TIME_MODE != -1){
				AppSettings.SLEEP_SETS_MODE = -1;
				stManager.cancelSleep();
				if(AppSettings.SLEEP_TIME_MODE== 134217872){
					AppSettings.SLEEP_CUSTOM_MINS = customMinutes;
					stManager.restartSleep(AppSettings.SLEEP_CUSTOM_MINS);
				} else {
					AppSettings.SLEEP_CUSTOM_MINS = -1;
					stManager.restartSleep(AppSettings.SLEEP_TIME_MODE);
				}
			}
		}else if(AppSettings.SLEEP_TIME_MODE== 134217872 
				&&AppSettings.SLEEP_CUSTOM_MINS != customMinutes){
			AppSettings.SLEEP_CUSTOM_MINS = customMinutes;
			SleepTimerManager stManager = SleepTimerManager.getInstance(activity);
			stManager.restartSleep(AppSettings.SLEEP_CUSTOM_MINS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sleep_time_back:
			FragmentManager fm = activity.getSupportFragmentManager();
			if( fm.getBackStackEntryCount() > 0 ) {
				FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(
						fm.getBackStackEntryCount() - 1 );
				fm.popBackStack( bse.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE );
			}
			break;
		}
	}

}
