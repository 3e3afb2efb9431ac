package cc.bridetec.kuqi.cjsge.media;

import android.os.Handler;
import android.os.Message;
import cc.bridetec.kuqi.cjsge.util.Logger;

class ReloadHandler extends Handler {
	final PlayController controller;

	ReloadHandler(PlayController controller) {
		this.controller = controller;
	}

	/**
	 * Only a message whose what equals reloadMessage acts. With a player, it seeks to the current
	 * position to reload. Without one, local play starts once the file is fully buffered.
	 */
	@Override
	public void handleMessage(Message msg) {
		try {
			if (msg.what == PlayController.reloadMessage) {
				Logger.debug("PlayController", "重新加载");

				if (PlayController.player != null) {
					controller.seekTo(PlayController.player.getCurrentPosition());

				} else {
					// The flags are flipped together so the play thread starts at most once.
					if (!controller.localPlayStarted && controller.pendingStart) {
						if (controller.bufferedLength == controller.fileLength) {
							controller.bufferMark = controller.bufferedLength;
							controller.localPlayStarted = true;
							controller.pendingStart = false;

							Logger.info("PlayController", "启动播放线程");
							Thread thread = new Thread(new PlayRunnable(controller));
							thread.setName("PlayRunnable");
							thread.start();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
