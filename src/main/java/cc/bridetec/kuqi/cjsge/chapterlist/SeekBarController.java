/*
 * Drives the player's seek bar and time labels on a 0 to 100 scale, where main progress is play
 * position over duration and secondary progress is the buffered amount over total length. Playback
 * code feeds values through the update methods, and user drags go to the player as a seek in
 * milliseconds. A buffering flag is raised when play comes within BUFFER_PAUSE_LEN of the buffered
 * end. It is lowered, with a seek to the current spot, once BUFFER_RESUME_LEN lies ahead.
 * initViews must run before any update, since the updates write to its views.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.media.MediaControlListener;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

public class SeekBarController implements SeekBar.OnSeekBarChangeListener {

	public SeekBar seekBar;
	public TextView currentTimeText;
	public TextView durationText;
	/**
	 * Static, so all instances share it and getDuration returns whichever value was set last.
	 */
	public static long mDuration = 0L;
	public long currentPosition;
	public long bufferTotal;
	public long bufferedPosition;
	public boolean buffering;

	private long lastSeekTime;
	/**
	 * True from touch start to touch stop; meanwhile updatePlayProgress leaves the bar and label
	 * to the drag.
	 */
	private boolean userSeeking;

	public MediaControlListener player;
	public FragmentActivity activity;

	public SeekBarController(FragmentActivity activity) {
		currentPosition = 0;
		bufferTotal = 0;
		bufferedPosition = 0;
		buffering = false;
		lastSeekTime = 0;
		userSeeking = false;

		this.activity = activity;
	}

	/**
	 * Every percent computation here scales by this value, which resetViews also sets as the bar's
	 * max.
	 */
	public final static int PROGRESS_MAX = 100;

	public static long getDuration() {
		return mDuration;
	}

	private void seekPlayer(final int msec) {
		if (player != null) {
			player.onSeek(false, msec);
		}
	}

	public final void setBufferTotal(final long len) {
		bufferTotal = len;
	}

	public final void updatePlayProgress(final long duration, final long curPosition) {
		// 设置时长。
		setDuration(duration);

		// 暂不更新。
		if (mDuration < 0) {
			// setDuration above has already shown the negative value; only the bar is left as it
			// was.
			return;
		}

		// 设置当前位置。
		if (mDuration == 0) {
			// Zero resets all views and keeps the divisions below from dividing by zero.
			resetViews();
			return;
		}
		if (userSeeking) {
			return;
		}

		currentPosition = curPosition;

		if (mDuration > 0 && currentPosition >= 0) {
			currentTimeText.setText(ToastUtil.formatTime(currentPosition));
			// Example: 90 000 ms of 180 000 ms gives 90 000 × 100 / 180 000 = 50.
			final int secProgress = (int) ((currentPosition * PROGRESS_MAX) / mDuration);
			seekBar.setProgress(secProgress);

			if (bufferedPosition != bufferTotal && !buffering) {
				// 非全部缓冲的情况下，播放快要进到缓冲区，触发缓冲
				final int secondProgress = seekBar.getSecondaryProgress();
				// Example with bufferTotal 1 000 000: play at 40 and buffer at 42 leave 2 × 1 000
				// 000 / 100 = 20 000 ahead; if that is at or below BUFFER_PAUSE_LEN, buffering
				// starts.
				if (secProgress < secondProgress
						&& ((secondProgress - secProgress) * bufferTotal) / 100 <= Constants.BUFFER_PAUSE_LEN) {
					buffering = true;
				}
			}
		} else {
			seekBar.setProgress(0);
		}
	}

	public final void updateAll(final long bufLen, final long duration, final long curPosition, final long bufPosition) {
		setBufferTotal(bufLen);

		setDuration(duration);
		// Play progress goes first, so its pause check sees the secondary progress from the
		// previous buffer update.
		updatePlayProgress(duration, curPosition);

		updateBufferProgress(bufLen, bufPosition);
	}

	/** Playback stopped or reset: the bar and times go back to zero. */
	public final void stop() {
		buffering = false;
		resetViews();
	}

	/** The length of the file being played. */
	public final void updateOffset(final long length) {
		setBufferTotal(length);
	}

	public final void updateBuffer(final long length, final long buffered) {
		updateBufferProgress(length, buffered);
	}

	public final void updateDuration(final long stored, final long duration) {
		setDuration(duration);
	}

	public final void updatePosition(final long position) {
		updatePlayProgress(mDuration, position);
	}

	public final void setPlayer(final MediaControlListener player) {
		this.player = player;
	}

	public final void initViews() {
		// 初始化进度条和总时间控件
		currentTimeText = (TextView) activity.findViewById(R.id.current_time);
		durationText = (TextView) activity.findViewById(R.id.duration);

		seekBar = (SeekBar) activity.findViewById(R.id.player_progress);

		resetViews();

		seekBar.setOnSeekBarChangeListener(this);
	}

	public final void setDuration(final long duration) {
		mDuration = duration;
		durationText.setText(ToastUtil.formatTime(mDuration));
	}
	
	public final void updateBufferProgress(final long len, final long bufPosition) {
		setBufferTotal(len);
		bufferedPosition = bufPosition;

		if (bufferTotal > 0 && bufferedPosition >= 0) {
			// 缓冲进度
			if (bufferTotal == bufferedPosition) {
				seekBar.setSecondaryProgress(PROGRESS_MAX);
			} else {
				final int secProgress = (int) ((bufferedPosition * PROGRESS_MAX) / bufferTotal);
				seekBar.setSecondaryProgress(secProgress);

				// 如果处于缓冲状态，缓冲后进到阈值后才更新
				if (buffering) {
					final int secondProgress = seekBar.getProgress();
					final int secGap = secProgress - secondProgress;
					// Example with bufferTotal 1 000 000: play at 40 and buffer at 50 give 10 × 1
					// 000 000 / 100 = 100 000; at or above BUFFER_RESUME_LEN, the player seeks to
					// 40 % of mDuration and buffering ends.
					if ((secGap * bufferTotal) / 100 >= Constants.BUFFER_RESUME_LEN) {
						seekPlayer((int) (secondProgress * mDuration / PROGRESS_MAX));
						buffering = false;
					}
				}
			}
		} else {
			seekBar.setSecondaryProgress(0);
		}
	}

	protected final void resetViews() {
		// While IS_BUBBLE_FIRST is set nothing resets, and initViews leaves the bar's max at its
		// layout value.
		if (AppSettings.IS_BUBBLE_FIRST)
			return;

		Logger.log("BubblePlay", "MainPlayController--resetViews");

		seekBar.setMax(PROGRESS_MAX);
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);

		currentPosition = 0;
		mDuration = 0;
		bufferTotal = 0;
		bufferedPosition = 0;
		currentTimeText.setText("00:00");
		durationText.setText("00:00");
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		long playMilliseconds = 0;
		if (mDuration <= 0) {
			return;
		}

		if (fromUser) {
			if (userSeeking) {
				// 若用户滑动播放
				playMilliseconds = progress * mDuration / PROGRESS_MAX;
				currentTimeText.setText(ToastUtil.formatTime(playMilliseconds));
			} else {
				// 非拖动状态，显示当前播放位置
				if (currentPosition > 0) {
					currentTimeText.setText(ToastUtil.formatTime(currentPosition));
				}
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
		// A zeroed lastSeekTime lets the release that ends this drag pass the 1 s check.
		lastSeekTime = 0;
		userSeeking = true;
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		final long now = System.currentTimeMillis();
		if (now - lastSeekTime > 1000) {
			lastSeekTime = now;

			final int playPercent = seekBar.getProgress();
			final int bufferPercent = seekBar.getSecondaryProgress();

			// Only a drop inside the buffered part, or exactly at 100, seeks; other drops send
			// nothing, and the bar follows the next position update.
			if (playPercent < bufferPercent) {
				// Example: 30 on a 200 000 ms track gives 60 000 ms.
				final long seekTime = mDuration * playPercent / PROGRESS_MAX;

				if (bufferedPosition == bufferTotal) {
					// 已全部缓存
					seekPlayer((int) seekTime);
				} else if (!buffering && ((bufferPercent - playPercent) * bufferTotal) / 100 <= Constants.BUFFER_PAUSE_LEN) {
					// 非缓冲状态，距离缓冲区末端较近
					seekPlayer((int) seekTime);
				} else if (buffering && ((bufferPercent - playPercent) * bufferTotal) / 100 >= Constants.BUFFER_RESUME_LEN) {
					// 缓冲状态，新缓冲点满足播放条件
					seekPlayer((int) seekTime);
				} else {
					// 缓冲状态,新缓冲点不满足播放
					seekPlayer((int) seekTime);
				}
			} else if (playPercent == PROGRESS_MAX) {
				// 直接拖到尾部
				seekPlayer((int) mDuration);
			}
		}
		// Cleared even when no seek was sent, so position updates move the bar again.
		userSeeking = false;
	}
}
