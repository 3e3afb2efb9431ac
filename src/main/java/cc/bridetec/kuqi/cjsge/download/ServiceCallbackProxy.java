/*
 * Forwards every controller event to the listener the service holds at that moment, and drops the
 * event while none is set. Clients can therefore attach and detach without touching the
 * controller. Calls run on whichever thread the controller notifies from.
 */
package cc.bridetec.kuqi.cjsge.download;

import cc.bridetec.kuqi.cjsge.model.DownloadTask;

class ServiceCallbackProxy implements DownloadListener {

	final DownloadService service;
	ServiceCallbackProxy(DownloadService service) {
		this.service = service;
	}

	@Override
	public void onStart(int tid, int rid) {
		if (service.listener != null) {
			service.listener.onStart(tid, rid);
		}
	}

	@Override
	public void onFail(DownloadTask downloadTask) {
		if (service.listener != null) {
			service.listener.onFail(downloadTask);
		}
	}

	@Override
	public void onProgress(DownloadTask task, int process) {
		if (service.listener != null) {
			service.listener.onProgress(task, process);
		}
	}

	@Override
	public void onStop(int tid, int rid) {
		if (service.listener != null) {
			service.listener.onStop(tid, rid);
		}
	}

}
