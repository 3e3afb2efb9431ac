/*
 * Holds the source url, target path, start offset, total size and result Handler for one download,
 * and starts a PlayDownloadThread over itself. stop only clears running and does not touch the
 * thread.
 */
package cc.bridetec.kuqi.cjsge.media;

import android.os.Handler;
import cc.bridetec.kuqi.cjsge.util.Logger;

public class PlayDownloader {
	long offset = 0;
	final String path;
	final String url;
	final long totalSize;
	final long startOffset;

	Handler callback;
	boolean running;

	public PlayDownloader(String url, String path, long startOffset, long totalSize,
			Handler callback) {

		Logger.debug("PlayDownloader", "PlayDownloader()");
		this.url = url;
		this.path = path;
		this.startOffset = startOffset;
		this.totalSize = totalSize;
		this.callback = callback;
	}

	public final void start() {
		running = true;
		new PlayDownloadThread(this).start();
	}

	public final void stop() {
		running = false;
	}
}
