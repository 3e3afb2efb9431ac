/*
 * Turns the scan's finished status into a message code for the browser's handler. Code 0 means the
 * scan succeeded and was not cancelled, 1 means it was cancelled whatever the status, and 2 means
 * it failed.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.network.StatusCallback;

class ScanCallback implements StatusCallback {
	final FileBrowserController owner;

	ScanCallback(FileBrowserController filebrowsercontroller) {
		owner = filebrowsercontroller;
	}

	@Override
	public void onStatus(boolean flag) {
		if (FileBrowserController.scanning && flag)
			owner.handler.sendMessage(owner.handler.obtainMessage(0));
		else if (!FileBrowserController.scanning)
			owner.handler.sendMessage(owner.handler.obtainMessage(1));
		else
			owner.handler.sendMessage(owner.handler.obtainMessage(2));
	}
}
