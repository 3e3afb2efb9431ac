/*
 * On message code 134217881, exits the app through NavigationController.exitApp with
 * SleepTimerManager's stored activity, unless both sleep modes in AppSettings are -1, in which
 * case the message is ignored.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.os.Handler;
import android.os.Message;

import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.Logger;

class SleepTimerHandler extends Handler {

	final SleepTimerManager owner;

	SleepTimerHandler(SleepTimerManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 134217881) {
			if (AppSettings.SLEEP_TIME_MODE == -1
					&& AppSettings.SLEEP_SETS_MODE == -1) {
				return;
			}
			Logger.log("appexit", "mainsleep");
			NavigationController.exitApp(SleepTimerManager.activity);
		}
	}

}
