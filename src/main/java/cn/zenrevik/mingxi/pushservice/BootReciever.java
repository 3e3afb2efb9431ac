/*
 * Starts MessageService when the device finishes booting, unless the saved running-push flag is
 * false. On shutdown it copies a separate control preference into that flag, so the next boot
 * follows it.
 */
package cn.zenrevik.mingxi.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;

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
			ToastUtil.show("open state");
			// The flag defaults to true, so the first boot after install starts the service.
			if (PrefUtil.getBoolean(Constants.RUNNING_PUSH, true)) {
				i = new Intent(context, MessageService.class);
				context.startService(i);
			}
		} else if (shutdownAction.equals(action)) {
			Logger.log(tag, "state close");
			// A missing control key also reads as true, so a shutdown by itself never turns push
			// off.
			boolean running = PrefUtil.getBoolean("sp_push_service_control",
					true);
			PrefUtil.putBoolean(Constants.RUNNING_PUSH, running);
		}
	}
}
