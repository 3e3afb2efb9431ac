/*
 * Links the playback service's binder to MainPlayController's static state. On connect it stores
 * the binder, marks it bound and registers four of the controller's listeners; on disconnect it
 * clears those listeners and resets both fields.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cc.bridetec.kuqi.cjsge.media.PlayServiceBinder;

public class PlaybackServiceConnection implements ServiceConnection {

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		MainPlayController.bound = true;
		// The cast requires the service to return a PlayServiceBinder; any other binder throws
		// ClassCastException.
		MainPlayController.playerManager = (PlayServiceBinder) service;

		MainPlayController.playerManager.setPlayerEventListener(MainPlayController.mPlayEventListener);
		MainPlayController.playerManager.setPlayStateListener(MainPlayController.mOnMediaControlListener);
		MainPlayController.playerManager.setPlayQueueListener(MainPlayController.playStateForwarder);
		MainPlayController.playerManager.setChapterController(MainPlayController.uiCallback);
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		// 断开PlayServiceBinder与MainPlayController的联系
		if (MainPlayController.playerManager != null) {
			MainPlayController.playerManager.clearChapterController();
			MainPlayController.playerManager.clearPlayStateListener();
			MainPlayController.playerManager.clearPlayerEventListener();
			MainPlayController.playerManager.clearPlayQueueListener();
		}
		// Nulled only after the clear calls, which still need the binder.
		MainPlayController.playerManager = null;
		MainPlayController.bound = false;
	}

}
