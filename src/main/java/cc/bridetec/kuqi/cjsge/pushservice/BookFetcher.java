/*
 * Finds a saved book that has new content by asking a subscription server. findUpdateCandidate
 * gathers favorites and play history from a PlayHistoryStore into books. buildQueryString turns
 * that list into a form query, requestUpdates POSTs it and reads the JSON reply, parseUpdates
 * fills updatedBooks, and matchSubscribedBook compares the two lists. The request blocks the
 * calling thread. Separately, fetchUpdates hands a FetchCallback to the store, and that callback
 * stores a chosen book in pendingBook for getPendingBook.
 */
package cc.bridetec.kuqi.cjsge.pushservice;

import android.os.Handler;

import cc.bridetec.kuqi.cjsge.network.PlayHistoryStore;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.util.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookFetcher {
    private List books;
	private List updatedBooks;
    /**
     * Written by FetchCallback and read through getPendingBook; it is null until a callback has
     * picked a book.
     */
    BookModel pendingBook;
    private final int maxRetries = 3;
    private final String subscribeUrl = "http://subscribe.audiobook.example/res.subscribe";
    private PlayHistoryStore helper = new PlayHistoryStore();

	/**
	 * Returns null on a malformed URL, on an IOException or when nothing matches; otherwise it
	 * returns the local book chosen by matchSubscribedBook.
	 */
	private BookModel requestUpdates(String requestStr) {
		BookModel matchedBook = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://subscribe.audiobook.example/res.subscribe");
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.connect();
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(requestStr.getBytes());
			out.flush();
			out.close();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String line = "";
			String result = "";
			// Lines are joined without their line breaks, which the JSON parser does not need.
			while ((line = buffer.readLine()) != null) {
				result += line;
			}
			Logger.info("hha", result);
			in.close();
			conn.disconnect();
			parseUpdates(result);
			matchedBook = matchSubscribedBook();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Disconnecting also closes the connection's streams.
			if (conn != null)
				conn.disconnect();
		}
		return matchedBook;
	}

	// 请求字符串
	private static String buildQueryString(List books) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("op=query").append("&client=CLIENT_ID")
		.append("&encoding=utf-8").append("&content=");
		// Only type 2 and type 1 entries are added. The list [type 2 id 5, type 3 id 8, type 1 id
		// 9] gives content=(type:album,id:5)(type:playlist,id:9).
		for (int i = 0; i < books.size(); i++) {
			if (((BookModel) books.get(i)).type == 2) {
				buffer.append("(type:album,id:" + ((BookModel) books.get(i)).id+ ")");
			} else {
				if (((BookModel) books.get(i)).type == 1)
					buffer.append("(type:playlist,id:" + ((BookModel) books.get(i)).id + ")");
			}
		}
		return buffer.toString();
	}

	// 解析返回的json数据
	private List parseUpdates(String json) {
		// The list is replaced on every call. If a JSONException stops parsing partway through,
		// the books parsed before it stay in the list. Id and count arrive as strings and go
		// through Integer.parseInt, whose NumberFormatException is not caught here.
		updatedBooks = new ArrayList();
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray jsonList = jsonObj.getJSONArray("child");
			int length = jsonList.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonBook = jsonList.getJSONObject(i);
				BookModel book = new BookModel();
				book.id = Integer.parseInt(jsonBook.getString("id"));
				book.count = Integer.parseInt(jsonBook.getString("count"));
				Logger.info("hha", "id" + book.id + "count" + book.count);
				updatedBooks.add(book);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return updatedBooks;
	}

	// 匹配有更新的书籍
	private BookModel matchSubscribedBook() {
		// Needs books and updatedBooks to be filled first. It returns the first local book, in
		// server order, whose id matches and whose local count is lower: server id 7 count 12
		// against local id 7 count 10 returns the local entry.
		for (int i = 0; i < this.updatedBooks.size(); i++)
			for (int j = 0; j < this.books.size(); j++)
				if ((((BookModel) this.updatedBooks.get(i)).id == ((BookModel) this.books
						.get(j)).id)
						&& (((BookModel) this.updatedBooks.get(i)).count > ((BookModel) this.books
								.get(j)).count))
					return (BookModel) this.books.get(j);
		return null;
	}

	public final BookModel getPendingBook() {
		return pendingBook;
	}

	/**
	 * Results go to a FetchCallback bound to this fetcher and to the given handler.
	 */
	public final void fetchUpdates(Handler handler) {
		helper.load(new FetchCallback(this, handler), true);
	}

	public final BookModel findUpdateCandidate() {
		// Favorites are added before history, so a book in both lists appears twice and matches
		// from its favorites entry first.
		books = new ArrayList();
		List favorites = helper.getFavorites();
		List playHistory = helper.getHistory();
		if (favorites != null) {
			for (int i = 0; i < favorites.size(); i++) {
				books.add((BookModel) favorites.get(i));
			}
		}
		if (playHistory != null) {
			for (int j = 0; j < playHistory.size(); j++)
				books.add((BookModel) playHistory.get(j));
		}
		// An empty list still sends a query whose content parameter is empty.
		if (books == null)
			return null;
		else
			return requestUpdates(buildQueryString(books));
	}

}
