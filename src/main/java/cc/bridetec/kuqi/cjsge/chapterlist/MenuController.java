/*
 * Drives the settings menu. The constructor stores the activity and menu view, marks the menu as
 * shown and wires every button and checkbox in setupViews; onMenuClosed reverses the shown flag
 * and the disabled menu button. Clicks push a fragment onto the activity's back stack, toggle the
 * download-setting panel, or leave for feedback, a store page, a download link or the navigation
 * screen. Checkbox changes go to the shared MenuCheckChangeListener, which reads activity from
 * here. Registering with ObserverHub lets night-mode changes made elsewhere update the menu's
 * checkbox.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.fragment.AboutFragment;
import cc.bridetec.kuqi.cjsge.fragment.CollectFragment;
import cc.bridetec.kuqi.cjsge.fragment.HistoryFragment;
import cc.bridetec.kuqi.cjsge.fragment.SaveDirFragment;
import cc.bridetec.kuqi.cjsge.fragment.WantBookFragment;
import cc.bridetec.kuqi.cjsge.observer.NightModeListener;
import cc.bridetec.kuqi.cjsge.observer.ObserverHub;
import cc.bridetec.kuqi.cjsge.util.ActivityUtil;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.AppConfig;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

public class MenuController implements OnClickListener, NightModeListener {
	/**
	 * Package-private so MenuCheckChangeListener can reach the host; stays null with the
	 * no-argument constructor.
	 */
	FragmentActivity activity;
	/**
	 * Static, so it holds the most recently built menu's view across instances; setNightMode skips
	 * work while it is null.
	 */
	private static View rootView;
	private TextView saveDirText;
	private OnCheckedChangeListener checkChangeListener = new MenuCheckChangeListener(this);
	public MenuController() {
		
	}

	public MenuController(View originView, FragmentActivity activity) {
		super();
		Logger.debug("MenuController", "MenuController()");
		this.activity = activity;
		rootView = originView;
		AppSettings.VIEW_MENU_SHOWED = true;
		setupViews();
	}
	
	/**
	 * The listener is attached before the saved value is applied. If the stored value differs from
	 * the box's current state, the listener fires at once; a stored-on bubble setting, for
	 * example, starts BubbleService again.
	 */
	private void bindCheckBox(int resId,final String key, boolean defValue){
		CheckBox ch = (CheckBox) rootView.findViewById(resId);
		ch.setOnCheckedChangeListener(checkChangeListener);
		ch.setChecked(PrefUtil.getBoolean(key, defValue));
		
	}
	
	public void setupViews(){
		ObserverHub.getInstance().addListener(this);
		saveDirText = (TextView) rootView.findViewById(R.id.saveDirText);
		saveDirText.setText(PrefUtil.getString("save_dir","/mnt/sdcard"));
		// The activity's menu button stays disabled while the menu is shown, until onMenuClosed
		// re-enables it.
		activity.findViewById(R.id.btn_menu).setClickable(false);
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		rootView.findViewById(R.id.btn_collect).setOnClickListener(this);
		rootView.findViewById(R.id.btn_history).setOnClickListener(this);
		rootView.findViewById(R.id.btn_feedback).setOnClickListener(this);
		rootView.findViewById(R.id.btn_want_a_book).setOnClickListener(this);
		rootView.findViewById(R.id.btn_save_dir).setOnClickListener(this);
		// Only when the channel string is not "sx" does the update button become visible and
		// clickable; otherwise it keeps its layout visibility and gets no listener.
		if(Constants.UMENG_CHANNEL_STR.equals("sx")==false){
			rootView.findViewById(R.id.btn_update).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.btn_update).setOnClickListener(this);
		}
		rootView.findViewById(R.id.btn_about).setOnClickListener(this);
		rootView.findViewById(R.id.btn_inner).setOnClickListener(this);
		rootView.findViewById(R.id.btn_message).setOnClickListener(this);
		rootView.findViewById(R.id.btn_download_check).setOnClickListener(this);
		activity.findViewById(R.id.loading_progress_cancel).setOnClickListener(this);
		activity.findViewById(R.id.loading_progress_number).setOnClickListener(this);
		bindCheckBox(R.id.sp_night_model, "sp_night_model", false);
		bindCheckBox(R.id.sp_headphone_pause, "sp_headphone_pause", true);
		bindCheckBox(R.id.sp_del_download_with_file, "sp_del_download_with_file", true);
		bindCheckBox(R.id.sp_headphone_control, "sp_headphone_control", true);
		bindCheckBox(R.id.sp_push_service_control, "sp_push_service_control", true);
		bindCheckBox(R.id.sp_buble_control, "sp_buble_control", true);
	}

	@Override
	public void setNightMode(boolean isNight) {
		// setChecked with the state the box already has fires no change listener, so echoing a
		// change made from this menu does not call the activity again.
		if(rootView != null){
			if (isNight) {
				( ( CheckBox ) rootView.findViewById(R.id.sp_night_model)).setChecked(true);
			} else {
				( (CheckBox ) rootView.findViewById(R.id.sp_night_model)).setChecked(false);
			}
		}
	}
	
	/**
	 * Must run when the menu goes away, or the menu button stays unclickable and VIEW_MENU_SHOWED
	 * stays true.
	 */
	public void onMenuClosed(){
		AppSettings.VIEW_MENU_SHOWED = false;
		activity.findViewById(R.id.btn_menu).setClickable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				// Pops only the topmost back stack entry, found by its id; with an empty stack
				// nothing happens.
				FragmentManager fm = activity.getSupportFragmentManager();
				if( fm.getBackStackEntryCount() > 0 ) {
					FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(
							fm.getBackStackEntryCount() - 1 );
					fm.popBackStack( bse.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE );
				}
				break;
			case R.id.btn_want_a_book:
				// Each screen is added over fragment_container and put on the back stack, so
				// btn_back or the system back key removes it.
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				ft.add( R.id.fragment_container,new WantBookFragment(this.activity) );
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.btn_collect:
				 ft = activity.getSupportFragmentManager().beginTransaction();
				ft.add( R.id.fragment_container,new CollectFragment() );
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.addToBackStack( (String) null );
				ft.commit();
				break;
			case R.id.btn_history:
				 ft = activity.getSupportFragmentManager().beginTransaction();
				ft.add( R.id.fragment_container,new HistoryFragment() );
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.btn_save_dir:
				// The directory picker opens only while external storage is mounted; otherwise a
				// no-sdcard toast appears.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					 ft = activity.getSupportFragmentManager().beginTransaction();
					ft.add( R.id.fragment_container,new SaveDirFragment() );
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(null);
					ft.commit();
				}else{
					ToastUtil.show(Constants.TIP_NO_SDCARD);
				}
				break;
			case R.id.btn_download_check:
				// btn_download_check shows the download-setting panel; both loading_progress views
				// hide it, and cancel also toasts text built from the activity.
				activity.findViewById(R.id.download_setting).setVisibility(View.VISIBLE);
				break;
			case R.id.loading_progress_number:
				activity.findViewById(R.id.download_setting).setVisibility(View.GONE);
				break;
			case R.id.loading_progress_cancel:
				activity.findViewById(R.id.download_setting).setVisibility(View.GONE);
				ToastUtil.show(ActivityUtil.getInfoText(activity));	
				break;
			case R.id.btn_feedback:
				UMFeedbackService.enableNewReplyNotification(activity, NotificationType.AlertDialog);
				UMFeedbackService.openUmengFeedbackSDK(activity);
				break;
			case R.id.btn_update:
				// Compares the local version code with a remote config value that defaults to "0".
				// With local 12 and remote 15 the store page opens; with remote 12 or the default,
				// the already-latest toast shows. A non-numeric remote value makes Integer.valueOf
				// throw before the try.
				int versionLatestNum = Integer.valueOf(AnalyticsLogger.getUmengConfig("LatestVersionCode", "0"));
				if(AppConfig.VERSION_NUM_CODE < versionLatestNum){
					// If no installed app handles the store link, startActivity throws and the
					// catch shows a no-store toast.
					try {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=cc.bridetec.kuqi.cjsge"));
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show("未找到合适的应用商店");
					}
				}else{
					ToastUtil.show("当前已经是最新版本啦");
				}
				break;
			case R.id.btn_about:
				 ft = activity.getSupportFragmentManager().beginTransaction();
				ft.add( R.id.fragment_container,new AboutFragment() );
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.addToBackStack( (String) null);
				ft.commit();
			    break;
			case R.id.btn_inner:
				Uri uri = Uri.parse("http://apps.example/pa_mbox/shouji/android/ruanjian/neibuapp.apk");  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(it);
				break;
			case R.id.btn_message:
				NavigationController.open(activity);
				break;
			default:
			    break;
		}
	}

}
