/*
 * Performs one HTTP GET on a background thread for its Downloader. It writes into the local file
 * at the requested offset and reports through the Downloader's handler using the message codes
 * listed below. It updates the Downloader's downloadedBytes and stops reading once running turns
 * false. Data is gathered into a full buffer before each write, and the file's existence is
 * checked before every write.
 */
package cc.bridetec.kuqi.cjsge.download;

import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadThread extends Thread {

	final Downloader downloader;

	DownloadThread(Downloader downloader) {
		this.downloader = downloader;
	}
	
	// 消息码：134217732 文件总长度，134217733 已下载长度，134217734 下载失败，134217735 下载暂停
			public void run() {
				// An empty URL or path fails at once, with an Exception as the payload, before any
				// connection opens.
				HttpURLConnection conn = null;
				InputStream inputStream = null;
				RandomAccessFile file = null;
				if (downloader.url == null || downloader.url.equals("")) {
					Exception exception = new Exception("url is null");
					downloader.sendMessageWithObject(134217734, exception);
					downloader.running = false;
					return;
				}
				if (downloader.localPath == null || downloader.localPath.equals("")) {
					Exception exception = new Exception("localFilePath is null");
					downloader.sendMessageWithObject(134217734, exception);
					downloader.running = false;
					return;
				}
				try {

					Logger.debug("Downloader", "Downloader.doDownload()");
					URL url = new URL(downloader.url);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					// Mode "rwd" makes each content write reach the storage device before write
					// returns.
					file = new RandomAccessFile(new File(downloader.localPath), "rwd");

					// 设置下载范围
					if (downloader.startOffset == 0) { // 无限制下载,一次性下载
						// getContentLength returns an int, and returns -1 when the server sends no
						// length; that value is posted as the total.
						long fileSize = conn.getContentLength();
						downloader.sendMessage(134217732, (int) fileSize, 0);
						file.seek(0);

					} else { // 断点续传
						// Example: startOffset 1200000 and endOffset 5000000 send
						// "bytes=1200000-5000000", and writing starts at byte 1200000.
						String param = "bytes=" + downloader.startOffset + "-" + downloader.endOffset;
						conn.setRequestProperty("Range", param);
						file.seek(downloader.startOffset);

					}
					// Progress counts from the start offset, so reported lengths are positions in
					// the whole file.
					downloader.downloadedBytes = downloader.startOffset;
					inputStream = conn.getInputStream();
					byte[] buffer = new byte[Constants.BUFFER_DOWNLOADER_LEN];
					int hasReadLen = 0;
					while (downloader.running) { // 当点击暂停停止时，程序会停止下载
						// Each read fills the buffer from hasReadLen onward. With a 4096-byte
						// buffer, reads of 3000 and 1096 bytes fill it and cause one 4096-byte
						// write.
						int len = inputStream.read(buffer, hasReadLen, Constants.BUFFER_DOWNLOADER_LEN
								- hasReadLen);
						if (len == -1) {
							break;
						}
						Logger.trace("Downloader", "一次下载读取完毕:" + len);
						hasReadLen += len;
						if (hasReadLen == Constants.BUFFER_DOWNLOADER_LEN) {
							File localFile = new File(downloader.localPath);
							// A deleted file fails with the string "fileRemoved" as payload
							// instead of an Exception, so handlers must accept both types.
							if (!localFile.exists()) {
								downloader.sendMessageWithObject(134217734, "fileRemoved");
								downloader.running = false;
								file.close();
								inputStream.close();
								conn.disconnect();
								return;
							} else {
								file.write(buffer, 0, hasReadLen);
								downloader.downloadedBytes += hasReadLen;
								Logger.trace("Downloader", "开始下载通知，下载长度：" + downloader.downloadedBytes / 1024 + "Kb");

								downloader.sendMessage(134217733, (int) downloader.downloadedBytes, 0);
								hasReadLen = 0;
							}
						}

					}
					if (hasReadLen != 0) {// 写入最后不足一个缓冲区的数据
						File localFile = new File(downloader.localPath);
						if (!localFile.exists()) {
							downloader.sendMessageWithObject(134217734, "fileRemoved");
							downloader.running = false;
							file.close();
							inputStream.close();
							conn.disconnect();
							return;
						} else {
							file.write(buffer, 0, hasReadLen);
							downloader.downloadedBytes += hasReadLen;
							downloader.sendMessage(134217733, (int) downloader.downloadedBytes, 0);
						}
					}
					// 被暂停时通知已下载的长度
					if (!downloader.running) {
						downloader.sendMessage(134217735, (int) downloader.downloadedBytes, 0);
					}
					
					Logger.debug("Downloader", "停止下载");
					conn.disconnect();
					inputStream.close();
					file.close();
					downloader.running = false;

				} catch (Exception e) {

					downloader.sendMessageWithObject(134217734, e);
					e.printStackTrace();
					downloader.running = false;
					try {
						if (inputStream != null) inputStream.close();
						if (file != null) file.close();
					} catch (Exception closeFailure) {
					}
					if (conn != null) conn.disconnect();

				}

			}
		}
