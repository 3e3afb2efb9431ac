/*
 * Holds one transfer's URL, target path and byte range. It shares the running flag and handler
 * with the DownloadThread it starts, and stop ends the transfer by clearing both.
 */
package cc.bridetec.kuqi.cjsge.download;

import android.os.Handler;

import cc.bridetec.kuqi.cjsge.util.Logger;

import java.io.File;

public class Downloader {
	
	final String localPath;
	final long startOffset;
	final long endOffset;
	final String url;
	long downloadedBytes = 0;
	/**
	 * Volatile because stop runs on a different thread from the loop that reads it.
	 */
	volatile boolean running;
	
	private volatile Handler handler;
	
	public Downloader(String url, String localFilePath, long startPos, long endPos, Handler handler) {
		Logger.debug("Downloader", "Downloader()");
		this.url = url;	
		File tempFile = new File(localFilePath);
		// Example: if "a.mp3" is absent, data goes to "a.mp3.ktmp"; if it exists, data goes
		// straight into it.
		if (!tempFile.exists()) {  //缓存第一次出现的时候，没有生成缓存文件
			this.localPath = localFilePath + ".ktmp"; 
		} else {
			this.localPath = localFilePath;
		}
		this.startOffset = startPos;
        this.endOffset = endPos;
		this.handler = handler;
	}

	// Each send reads handler once, since stop may clear it meanwhile.
	final void sendMessage(int msg, int sec, int third) {
		Handler handler = this.handler;
		if (handler != null)
		handler.sendMessage(handler.obtainMessage(msg,sec,third));
	}
	
	final void sendMessageWithObject(int msg, Object obj) {
		Handler handler = this.handler;
		if (handler != null)
		handler.sendMessage(handler.obtainMessage(msg,obj));
	}

	public final void start2() {

		// Set before the thread starts so that its first loop check sees true.
		running = true;
		new DownloadThread(this).start();
	
	}


	public void stop() {
		running = false;
		// Clearing the handler drops any message the thread sends afterwards, including the pause
		// report.
		handler = null;
	}}
