/*
 * Turns the service's control broadcasts into calls on its DownloadController. Start requests run
 * only while nothing is downloading, and stop requests run only when the running task matches.
 * Exit stops the service and marks it exited.
 */
package cc.bridetec.kuqi.cjsge.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.ServiceUtil;

class ControlReceiver extends BroadcastReceiver {
	final DownloadService service;
	
	ControlReceiver(DownloadService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// 取得广播中的 rid 和 tid
		String action = intent.getAction();
		// Missing extras read as 0, and a rid of 0 makes the controller pick the first pending
		// task itself.
		int rid = intent.getIntExtra("rid", 0);
		int tid = intent.getIntExtra("tid", 0);

		if (action.equals("kw.mingxi.download.exit")) {
			Logger.debug("DownloadService", "下载服务 收到停止服务");
			service.stopSelf();
			ServiceUtil.getInstance(service).setExited(true);
		}
		
		if (action.equals("kw.mingxi.download.start")) {
			Logger.debug("DownloadService", "收到 开始 广播");
			if (!service.controller.isRunning()) {
				service.controller.download2(rid, tid);
			}
		} 
		else if (action.equals("kw.mingxi.download.stop")) {
			Logger.debug("DownloadService", "收到 暂停 广播");
			// Pausing goes through download2 with rid 0. That resets the controller, which stops
			// the current downloader, and then looks for another status-0 task, first in this tid
			// and otherwise among all tasks.
			if (service.controller.isRunning() &&service.controller.getCurrentRid() == rid) {
				service.controller.download2(0, tid);
			}
		}
		else if (action.equals("kw.mingxi.download.start.all")) {
			Logger.debug("DownloadService", "收到 开始全部 广播");
			if (!service.controller.isRunning()) {
				service.controller.download2(rid, tid);
			}
		}
		else if (action.equals("kw.mingxi.download.stop.all")) {
			Logger.debug("DownloadService", "收到 暂停全部 广播");
			// Matches on tid rather than rid, so whatever task of that tid is running gets
			// stopped.
			if (service.controller.isRunning() && service.controller.getCurrentTid() == tid) {
				service.controller.download2(0, tid);
			}
		}
	}
}
