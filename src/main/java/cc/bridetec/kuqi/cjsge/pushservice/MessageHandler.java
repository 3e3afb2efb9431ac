/*
 * Turns handler messages into notifications: what 0x8000003 names the fetcher's pending book and
 * opens its detail, and any other value shows a generic one.
 */
package cc.bridetec.kuqi.cjsge.pushservice;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {

	final MessageService service;

	MessageHandler(MessageService ms1) {
		super();
		service = ms1;
	}

	public void handleMessage(Message msg) {
		if (msg.what == 0x8000003) {
			service.showNotification(true,service.bookFetcher.getPendingBook(),
			"【" + service.bookFetcher.getPendingBook().name+ "】精彩内容马上收听！");
		} else {
			service.showNotification(false,null,"悦读电台有新书更新啦~");
		}
	}
}
