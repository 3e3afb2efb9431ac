package cc.bridetec.kuqi.cjsge.media;

/**
 * Download callbacks; each passes an online flag with its value, and the range call passes min,
 * max and an interval.
 */
public interface DownloadListener {
	public void onDownloadState(boolean start);
	public void onDownloadCount(boolean online, int value);
	public void onDownloadRange(boolean online, int min, int max,int intervel);
	public void onDownloadOffset(boolean online, long value);
	public void onDownloadSize(boolean online, long value);
	public void onDownloadProgress(boolean online, long value);
	public void onDownloadDone(boolean online, long value);
}
