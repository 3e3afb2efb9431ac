/*
 * Turns each message on the service's handler into a notification: the recommended-item code shows
 * the book chosen by SubscribeCallback, and any other code posts a generic update notice.
 */
package cn.zenrevik.mingxi.pushservice;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
	final MessageService service;

	MessageHandler(MessageService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		// SubscribeCallback 选出推荐内容后发送此消息
		if (msg.what == 134217731) {
			service.showNotification(true, service.subscribeManager.getPushItem(), "【"
					+ service.subscribeManager.getPushItem().name + "】" + "精彩内容马上收听！");
		} else {
			service.showNotification(false, null, "示例应用有新书更新啦~");
		}
	}
}
