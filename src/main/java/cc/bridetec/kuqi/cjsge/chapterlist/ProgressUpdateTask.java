package cc.bridetec.kuqi.cjsge.chapterlist;

public class ProgressUpdateTask implements Runnable {

	private final boolean playing;
	private final int position;
	private final int duration;
	private final int bufferedPosition;

	public ProgressUpdateTask(boolean playing, int position, int duration, int bufferedPosition) {
		this.playing = playing;
		this.position = position;
		this.duration = duration;
		this.bufferedPosition = bufferedPosition;
	}

	@Override
	public void run() {
		// Posts false with code 134217730, which PlayStateHandler uses to hide common_tag, before
		// forwarding the status.
		MainPlayController.uiHandler.sendMessage(MainPlayController.uiHandler.obtainMessage(
				134217730, false));
		// The listener may be unset; the status is then dropped.
		if (MainPlayController.sPlayEventListener != null)
			MainPlayController.sPlayEventListener.onStatusChanged(playing, position, duration, bufferedPosition);
	}

}
