/*
 * Starts MessageService when the device finishes booting, unless the saved running-push flag is
 * false. On shutdown it copies a separate control preference into that flag, so the next boot
 * follows it.
 */
package cn.zenrevik.mingxi.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.mingxi.util.Config;
import cn.zenrevik.mingxi.util.DebugLog;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.PrefsUtil;

public class BootReciever extends BroadcastReceiver {
	private final String tag = "BootReciever";
	private final String bootAction = "android.intent.action.BOOT_COMPLETED";
	private final String shutdownAction = "android.intent.action.ACTION_SHUTDOWN";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (bootAction.equals(action)) {
			Intent i = null;
			Logger.log(tag, "state open");
			DebugLog.print("open state");
			// The flag defaults to true, so the first boot after install starts the service.
			if (PrefsUtil.getBoolean(Config.RUNNING_PUSH, true)) {
				i = new Intent(context, MessageService.class);
				context.startService(i);
			}
		} else if (shutdownAction.equals(action)) {
			Logger.log(tag, "state close");
			// A missing control key also reads as true, so a shutdown by itself never turns push
			// off.
			boolean running = PrefsUtil.getBoolean("sp_push_service_control",
					true);
			PrefsUtil.putBoolean(Config.RUNNING_PUSH, running);
		}
	}
}
