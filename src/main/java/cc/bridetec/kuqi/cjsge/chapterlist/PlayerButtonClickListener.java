/*
 * Handles the play, next and previous buttons, debouncing them with MainPlayController's shared
 * click times. Next and previous each broadcast an action. Play broadcasts its own action unless
 * AppSettings.isFirstClickPlayBtn and IS_BUBBLE_FIRST are both false; in that case it checks
 * storage, looks up the last played book, records it in play history and may open a
 * PlayerFragment.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.Intent;
import android.view.View;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.db.DownloadDatabase;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.model.DownloadSource;
import cc.bridetec.kuqi.cjsge.fragment.PlayerFragment;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.history.PlayHistoryRecorder;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

public class PlayerButtonClickListener implements View.OnClickListener {

	@Override
	public void onClick(final View v) {

		// Stamps every click, including ones rejected below. lastAcceptedClickTime holds the time of
		// the last accepted click.
		MainPlayController.clickTime = System.currentTimeMillis();

		switch (v.getId()) {

		case R.id.id_player_play_button:
			// Play uses a 1 s window: if the last accepted click was at 10 000 ms, a tap at 10 600
			// gives 600 < 1000 and is dropped without moving lastAcceptedClickTime.
			if (MainPlayController.clickTime - MainPlayController.lastAcceptedClickTime < 1000)
				break;

			MainPlayController.lastAcceptedClickTime = MainPlayController.clickTime;

			// If either flag is true, this block is skipped and the tap only sends the broadcast
			// below.
			if (!AppSettings.isFirstClickPlayBtn && !AppSettings.IS_BUBBLE_FIRST) {
				if (!ToastUtil.hasSdCard()) {
					ToastUtil.show(Constants.TIP_NO_SDCARD_PLAY);
					// Returning here and breaking elsewhere both leave with nothing broadcast.
					return;
				} else {
					// 用户保持SD卡可用，但空间不足时
					if (ToastUtil.getAvailableSpace() <= 10) {
						ToastUtil.show(Constants.TIP_NO_SPACE);
						break;
					}
				}

				// 查询正在播放的书
				BookRecord playingBook = DownloadDatabase.getInstance().getLastPlayed();
				// 没有记录过播放列表
				if (playingBook == null) {
					ToastUtil.show(Constants.TIP_PLAYING_NONE);
					break;
				}

				// The source names this entry as recently listened, tied to the playing book's id.
				DownloadSource source = new DownloadSource();
				source.bookId = playingBook.bookId;
				source.name = "最近收听";
				PlayHistoryRecorder.record(playingBook, -1, PlaybackState.mRid, MainPlayController.activity, source);

				// When VIEW_PLAYING_SHOWED is true, history is still recorded but no fragment is
				// shown.
				if (!AppSettings.VIEW_PLAYING_SHOWED) {
					MainPlayController.replaceFragment(R.id.center_content, new PlayerFragment(
							playingBook, true));
				}
				break;
			}

			Intent intent = new Intent("kw.mingxi.pause");
			MainPlayController.activity.sendBroadcast(intent);

			break;

		case R.id.id_player_next_button:
			// Next and previous use a 2 s window. They share lastAcceptedClickTime with play, so any
			// accepted button briefly blocks the others.
			if (MainPlayController.clickTime - MainPlayController.lastAcceptedClickTime < 2000)
				break;
			MainPlayController.lastAcceptedClickTime = MainPlayController.clickTime;
			// Only next logs an analytics event; previous does not.
			AnalyticsLogger.logEventWithValue("NextPlayEvent", "点击播放下一首");
			intent = new Intent("kw.mingxi.next");
			MainPlayController.activity.sendBroadcast(intent);
			break;

		case R.id.id_player_last_button:
			if (MainPlayController.clickTime - MainPlayController.lastAcceptedClickTime < 2000)
				break;
			MainPlayController.lastAcceptedClickTime = MainPlayController.clickTime;
			intent = new Intent("kw.mingxi.prev");
			MainPlayController.activity.sendBroadcast(intent);
			break;

		}
	}

}
