package cc.bridetec.kuqi.cjsge.media;

/**
 * Callbacks for a seek request, the loading mark and the play state.
 */
public interface MediaControlListener {
	public void onSeek(boolean local, int position);
	public void onLoadingChanged(boolean loading);
	public void onPlayStateChanged(boolean paused);
}
