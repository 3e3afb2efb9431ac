/*
 * Timer task that lowers the shared sleep count by one on each run and rebroadcasts it, on the
 * Timer's thread.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import java.util.TimerTask;

import cc.bridetec.kuqi.cjsge.util.AppSettings;

class SleepTimerTask extends TimerTask {

	final SleepTimerManager owner;

	SleepTimerTask(SleepTimerManager owner) {
		super();
		this.owner = owner;
	}

	/**
	 * 定时睡眠器的计时方法<br>
	 * 每过一分钟，剩余分钟数减一。
	 */
	@Override
	public void run() {
		AppSettings.SLEEP_TIME_COUNT--;
		owner.sendSleepBroadcast();
	}

}
