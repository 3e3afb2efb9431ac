package cc.bridetec.kuqi.cjsge.media;

/**
 * A player's listeners, its auto-play flag and its state: 0 idle, 1 stopped, 2 prepared,
 * 3 paused, 4 playing, 5 completed.
 */
public abstract class BasePlayer {
    protected PreparedListener preparedListener;
    protected StartListener startListener;
    protected SeekListener seekListener;
    protected BufferingListener bufferingUpdateListener;
    protected CompletionListener completionListener;
    protected ErrorListener errorListener;
    protected boolean autoPlay = true;
    private volatile int state;

    protected final void setState(int state) {
        this.state = state;
    }

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** The listener for errors. */
    public final void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /** The listener for the end of playback. */
    public final void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public abstract void reset();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract boolean isPlaying();

    public final boolean isPrepared() {
        return state >= 2;
    }

    public final boolean isPaused() {
        return state == 3;
    }

    public final boolean isStopped() {
        return state <= 1;
    }

    /** Completed, and at the end of the audio rather than at the end of what is buffered. */
    public final boolean isCompleted() {
        return state == 5 && getDuration() - getCurrentPosition() < 1000;
    }

    public void stop() {
        setState(1);
    }
}
