/*
 * Routes each settings checkbox change in the menu to its effect. Night mode goes to the host
 * activity, and the bubble toggle also starts or stops BubbleService. The other toggles are only
 * saved to preferences under a key equal to the box's id name. MenuController shares one instance
 * among all six boxes, so a new box needs a case here and a bindCheckBox call there.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.Intent;
import android.widget.CompoundButton;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.bubble.BubbleService;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity;

class MenuCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final MenuController menuController;
	MenuCheckChangeListener(MenuController menuController) {
		this.menuController = menuController;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.sp_night_model:
				( (InitiateFragmentActivity) menuController.activity ).setNightMode(isChecked);
				break;
			case R.id.sp_headphone_pause:
				PrefUtil.putBoolean("sp_headphone_pause", isChecked);
				break;
			case R.id.sp_del_download_with_file:
				PrefUtil.putBoolean("sp_del_download_with_file", isChecked);
				break;
			case R.id.sp_headphone_control:
				PrefUtil.putBoolean("sp_headphone_control", isChecked);
				break;
			case R.id.sp_push_service_control:
				PrefUtil.putBoolean("sp_push_service_control", isChecked);
				break;
			case R.id.sp_buble_control:
				PrefUtil.putBoolean("sp_buble_control", isChecked);
				if (isChecked) {
					// Both directions use startService; switching off sends the stop action to the
					// service rather than calling stopService.
					menuController.activity.startService(new Intent(menuController.activity, BubbleService.class));
				} else {
					Intent intent=new Intent(menuController.activity, BubbleService.class);  
					intent.setAction("com.bubble.stop");  
					menuController.activity.startService(intent);
				}
				break;
			default:
				break;
		}
	}
}
