package cc.bridetec.kuqi.cjsge.media;

/**
 * Player events; each passes an online flag with its value, and the status call passes the book,
 * the kind of error and its code.
 */
public interface PlayEventListener {
	public void onPlayStateChanged(boolean start);
	public void onPositionChanged(boolean online, int value);
	public void onStatusChanged(boolean online, int bookId, int errorType, int errorCode);
	public void onTotalBufferChanged(boolean online, long fileLength);
	public void onBufferChanged(boolean online, long bufferedLength);
	public void onDurationChanged(boolean online, long duration);
	public void onCurrentPositionChanged(boolean online, long position);
}
