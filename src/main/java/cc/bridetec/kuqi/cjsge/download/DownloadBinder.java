/*
 * Gives bound clients the service's single listener slot. setListener fills it only while it is
 * empty, so clearListener must run before another client's listener can take it.
 */
package cc.bridetec.kuqi.cjsge.download;

import android.os.Binder;

public class DownloadBinder extends Binder {

	final DownloadService service;
	
	public DownloadBinder(DownloadService service) {
		this.service = service;
	}

	public final void clearListener() {
		service.listener = null;
	}

	public final void setListener(DownloadListener listener) {
		if (service.listener == null)
			service.listener = listener;	
	}
}
