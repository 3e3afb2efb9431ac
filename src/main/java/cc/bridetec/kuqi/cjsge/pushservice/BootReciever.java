/*
 * Reacts to boot and shutdown broadcasts so that push checking carries over restarts. On boot it
 * shows a toast and starts MessageService when the RUNNING_PUSH preference, true by default,
 * allows it. On shutdown it copies the sp_push_service_control preference, also true by default,
 * into RUNNING_PUSH, so that setting decides whether the next boot starts the service.
 */
package cc.bridetec.kuqi.cjsge.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

public class BootReciever extends BroadcastReceiver{

  private final String tag = "BootReciever";
  private final String bootAction = Intent.ACTION_BOOT_COMPLETED;
  private final String shutdownAction = "android.intent.action.ACTION_SHUTDOWN";
  
	public final void onReceive(Context context, Intent intent) {
	     if (bootAction.equals(intent.getAction())) {
	    	 Logger.info(tag, "state open");
	    	 ToastUtil.show("open state");
	    	 if(PrefUtil.get(Constants.RUNNING_PUSH, true)){
	    	 Intent service = new Intent(context, MessageService.class);
	      	 context.startService(service);
	    	 } else return;  
	       }
	     else if(shutdownAction.equals(intent.getAction())){
	    	 Logger.info(tag, "state close");
	    	PrefUtil.put(Constants.RUNNING_PUSH, PrefUtil.get("sp_push_service_control", true));
	    }
	}
}
