package cc.bridetec.kuqi.cjsge.media;

/**
 * Callbacks for progress as a percent, seek changes and play state.
 */
public interface ProgressListener {
	public void onProgressChanged(boolean online, int percent);
	public void onSeekChanged(boolean system);
	public void onPlayStateChanged(boolean playing);
}
