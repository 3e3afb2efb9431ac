/*
 * Receives the result of a download request from PlayerPanel and, only on success, calls
 * DownloadServiceManager.cancelTask; failures are ignored.
 */
package cn.zenrevik.mingxi.controller;

import cc.bridetec.kuqi.cjsge.network.CompletionCallback;

class DownloadResultListener implements CompletionCallback {

	final PlayerPanel panel;

	DownloadResultListener(PlayerPanel playerPanel) {
		super();
		panel = playerPanel;
	}

	@Override
	public void onComplete(boolean isOk) {
		if (isOk) {// 加入缓存成功
			DownloadServiceManager.cancelTask();
		}
	}
}
