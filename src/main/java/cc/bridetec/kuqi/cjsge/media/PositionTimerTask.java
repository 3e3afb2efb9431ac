package cc.bridetec.kuqi.cjsge.media;

import cc.bridetec.kuqi.cjsge.data.PlayRecordStore;
import java.util.TimerTask;

class PositionTimerTask extends TimerTask {
	final PlayController controller;

	PositionTimerTask(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		try {
			if (PlayController.player != null && PlayController.player.isPlaying()) {
				int position = PlayController.player.getCurrentPosition();
				controller.notifyCurrentPosition(position);
				long now = System.currentTimeMillis();

				// 每10秒保存一次播放记录
				if (controller.playRecord != null && controller.chapter != null
						&& now - controller.lastRecordSaveTime >= 10000L) {

					// playByteOffset becomes the byte offset that matches the play position. For
					// example, 1,000,000 bytes, position 30,000 and stopPosition 300,000 give
					// 100,000. The zero check avoids dividing by zero.
					if (controller.stopPosition != 0) {
						controller.playByteOffset = (int) (controller.fileLength * position / controller.stopPosition);
					}
					controller.playRecord.position = position;
					PlayRecordStore.getInstance().update(controller.playRecord);
					controller.notifyRecordSaved();
					controller.lastRecordSaveTime = now;
				}
			}
		} catch (Exception e) {
			controller.handleError(" Mediaplayer Timer Error:", e);
		}
	}
}
