/*
 * Loops on its own thread until interrupted and paces pushes with a counter stored in preferences. Each
 * 5-minute sleep adds one to it; after 288 ticks (24 hours) it waits until the hour is 18 or
 * later, pushes if push is enabled and the network is up, then resets the counter.
 */
package cn.zenrevik.mingxi.pushservice;

import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;

class PushScheduler extends Thread{
	final MessageService service;
	
	PushScheduler(MessageService service){
		this.service = service;
	}

	@Override
	public void run(){
		while(true){
			try {
				// The counter is persisted, so progress toward the next push survives a restart of
				// the service.
				if(PrefUtil.getInt(Constants.PUSH_DAY, 0) < 288L) {
					Logger.log("BootReciever", "asf"+PrefUtil.getInt(Constants.PUSH_DAY, 0));
					Thread.sleep(300000L);
					PrefUtil.putInt(Constants.PUSH_DAY, PrefUtil.getInt(Constants.PUSH_DAY, 0) + 1);
				}else {
					if(service.currentHour() >= 18) {
						if(!PrefUtil.getBoolean(Constants.RUNNING_PUSH, true)){
							PrefUtil.putInt(Constants.PUSH_DAY, 0);
							// With push disabled, the counter resets without pushing and a new
							// 288-tick wait begins.
							continue;
						}else if(NetworkUtil.isNetworkAvailable()){
							service.pushUpdate();
							PrefUtil.putInt(Constants.PUSH_DAY, 0);
						}else{
							// Offline, it retries every 5 seconds and keeps the counter, so the
							// push happens as soon as the network returns.
							Thread.sleep(5000L);
							continue;
						}
					}
					// Before 18:00 this polls the hour every 5 seconds.
					Thread.sleep(5000L);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				AnalyticsLogger.logEventWithValue("PushNotification", "推送失败");
				// An interrupt, from the service's onDestroy, ends the thread.
				return;
			}
		}
	}
}
