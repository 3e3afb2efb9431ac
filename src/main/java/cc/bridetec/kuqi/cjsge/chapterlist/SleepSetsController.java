/*
 * Backs the stop-after-N-episodes screen. The constructor copies the active
 * AppSettings.SLEEP_SETS_MODE into sleepMode. setupViews checks the matching radio button and
 * attaches SleepSetsClickListener to all seven buttons, and their clicks only change sleepMode.
 * applySleepMode later writes the staged value back and notifies the timer and receivers; the back
 * button just pops the top fragment.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

public class SleepSetsController implements OnClickListener {
	private FragmentActivity activity;
	private View rootView;
	/**
	 * Staged episode count, either -1 for off or one of 1, 2, 3, 5, 10 and 15; package-private so
	 * the click listener can write it.
	 */
	int sleepMode;
	public SleepSetsController(View originView, FragmentActivity activity) {
		super();
		this.activity = activity;
		rootView = originView;
		// Starting from the active mode means applySleepMode does nothing when the selection is
		// left unchanged.
		sleepMode = AppSettings.SLEEP_SETS_MODE;
		setupViews();
	}

	/**
	 * 设置原始视图
	 */
	public void setupViews() {
		rootView.findViewById(R.id.btn_sleep_sets_back).setOnClickListener(this);
		// For -1 or an unlisted value no button is checked, not even rb_sets_close.
		switch (sleepMode) {
		case -1:
			break;
		case 1:
			((RadioButton) rootView.findViewById(R.id.rb_sets_1)).setChecked(true);
			break;
		case 2:
			((RadioButton) rootView.findViewById(R.id.rb_sets_2)).setChecked(true);
			break;
		case 3:
			((RadioButton) rootView.findViewById(R.id.rb_sets_3)).setChecked(true);
			break;
		case 5:
			((RadioButton) rootView.findViewById(R.id.rb_sets_5)).setChecked(true);
			break;
		case 10:
			((RadioButton) rootView.findViewById(R.id.rb_sets_10)).setChecked(true);
			break;
		case 15:
			((RadioButton) rootView.findViewById(R.id.rb_sets_15)).setChecked(true);
			break;
		default:
			break;
		}
		((RadioButton) rootView.findViewById(R.id.rb_sets_close)).setOnClickListener(radioListener);
		((RadioButton) rootView.findViewById(R.id.rb_sets_1)).setOnClickListener(radioListener);
		((RadioButton) rootView.findViewById(R.id.rb_sets_2)).setOnClickListener(radioListener);
		((RadioButton) rootView.findViewById(R.id.rb_sets_3)).setOnClickListener(radioListener);
		((RadioButton) rootView.findViewById(R.id.rb_sets_5)).setOnClickListener(radioListener);
		((RadioButton) rootView.findViewById(R.id.rb_sets_10)).setOnClickListener(radioListener);
		((RadioButton) rootView.findViewById(R.id.rb_sets_15)).setOnClickListener(radioListener);
	}
	
	/**
	 * Although declared below setupViews, this field initializer runs before the constructor body,
	 * so setupViews already sees it.
	 */
	private OnClickListener radioListener = new SleepSetsClickListener(this);
	/**
	 * Acts only when the staged mode differs from the current one. Choosing a count turns off the
	 * minute timer and restarts the episode count at 0; choosing 3, for example, shows "3集后退出".
	 * Switching to off leaves any running timer alone. The cn.zenrevik.sleep_set broadcast goes out on
	 * every change, including the change to off.
	 */
	public void applySleepMode() {
		if (AppSettings.SLEEP_SETS_MODE != sleepMode) {
			AppSettings.SLEEP_SETS_MODE = sleepMode;
			if (AppSettings.SLEEP_SETS_MODE != -1) {
				AppSettings.SLEEP_TIME_MODE = -1;
				AppSettings.SLEEP_TIME_COUNT = -1;
				SleepTimerManager manager = SleepTimerManager
						.getInstance(activity);
				manager.cancelSleep();
				AppSettings.SLEEP_SETS_COUNT = 0;
				ToastUtil.show(AppSettings.SLEEP_SETS_MODE + "集后退出");
			} 
			Intent intent = new Intent();
			intent.setAction("cn.zenrevik.sleep_set");
			activity.sendBroadcast(intent);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sleep_sets_back:
			FragmentManager fm = activity.getSupportFragmentManager();
			// Pops just the topmost back stack entry by id; an empty stack is left alone.
			if( fm.getBackStackEntryCount() > 0 ) {
				FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(
						fm.getBackStackEntryCount() - 1 );
				fm.popBackStack( bse.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE );
			}
			break;
		}
	}
}
