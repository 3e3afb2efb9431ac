/*
 * Receives the book list loaded for BookFetcher.fetchUpdates, picks one book at random and signals
 * the handler.
 */
package cc.bridetec.kuqi.cjsge.pushservice;

import android.os.Handler;

import cc.bridetec.kuqi.cjsge.network.ListResultCallback;
import cc.bridetec.kuqi.cjsge.model.BookModel;

import java.util.List;
import java.util.Random;

class FetchCallback implements ListResultCallback {

	final BookFetcher fetcher;
	private final Handler handler;

	FetchCallback(BookFetcher bookFetcherP, Handler handlerP) {
		fetcher = bookFetcherP;
		handler = handlerP;
	}

	public void onResult(List book) {
		// The draw is 0 to 2; if the list is not longer than the drawn index, nothing is sent,
		// e.g. two books and a draw of 2.
		int random = new Random().nextInt(3);
		if (book != null && (book.size() > random)) {
				fetcher.pendingBook = ((BookModel) book.get(random));
			handler.sendMessage(handler.obtainMessage(0x8000003));
		}
	}
}
