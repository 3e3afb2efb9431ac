/*
 * Receives the book list loaded by requestUpdate, picks one of the first three at random, stores
 * it in the owner's pushItem and signals the handler so MessageHandler shows it.
 */
package cn.zenrevik.mingxi.pushservice;

import android.os.Handler;

import cc.bridetec.kuqi.cjsge.network.ListResultCallback;
import cc.bridetec.kuqi.cjsge.model.BookModel;

import java.util.List;
import java.util.Random;

class SubscribeCallback implements ListResultCallback {
	final SubscribeManager owner;
	private final Handler handler;

	SubscribeCallback(SubscribeManager owner,Handler handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void onResult(List books) {
		Random random = new Random();
		int ch = random.nextInt(3);
		// With two books and a draw of 2, or with a null list, nothing is stored or sent.
		if (books != null && books.size() > ch) {
			owner.pushItem = (BookModel) books.get(ch);
			handler.sendMessage(handler.obtainMessage(134217731));
		}
	}
}
