/*
 * Finds subscribed books that have new content. loadUpdate merges local and server books, and
 * buildQuery encodes them as a form body. fetchUpdate POSTs that body, parseChildren reads
 * id/count pairs from the reply, and findUpdated returns the first local book whose server count
 * is higher. requestUpdate is the asynchronous path: it loads server books and lets
 * SubscribeCallback store a pick in pushItem. serverItems and localItems are overwritten on every
 * call, so calls must not overlap.
 */
package cn.zenrevik.mingxi.pushservice;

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

public class SubscribeManager {

	private List serverItems;
	private List localItems;
	private final int maxRetries = 3;
	/**
	 * Written by SubscribeCallback and read by MessageHandler; it stays null until a callback has
	 * picked a book.
	 */
	BookModel pushItem;
	private PlayHistoryStore dataSource = new PlayHistoryStore();

	private final String subscribeUrl = "http://subscribe.example/res.subscribe";

	public BookModel getPushItem() {
		return pushItem;
	}

	public void requestUpdate(Handler handler) {
		dataSource.load(new SubscribeCallback(this,handler), true);
	}

	public BookModel loadUpdate() {

		// Local books are added before server books, so when both lists hold the same id,
		// findUpdated returns the local copy.
		localItems = new ArrayList();
		List lb = dataSource.getFavorites();
		List sb = dataSource.getHistory();
		if (lb != null) {
			for (int i = 0; i < lb.size(); i++) {
				localItems.add(lb.get(i));
			}
		}
		if (sb != null) {
			for (int i = 0; i < sb.size(); i++) {
				localItems.add(sb.get(i));
			}
		}
		if (localItems == null) {
			return null;
		} else {
			return fetchUpdate(buildQuery(localItems));
		}
	}

	private static String buildQuery(List resources) {
		StringBuffer content = new StringBuffer();
		// Example: an album with id 5 and a playlist with id 9 give
		// "op=query&client=mingxi&encoding=utf-8&content=(type:album,id:5)(type:playlist,id:9)".
		// Other types are skipped, and an empty list leaves content empty.
		content.append("op=query&client=mingxi").append("&encoding=utf-8").append("&content=");
		for (int i = 0; i < resources.size(); i++) {
			if (((BookModel) resources.get(i)).type == 2) {
				content.append("(type:album,id:" + ((BookModel) resources.get(i)).id + ")");
			} else if (((BookModel) resources.get(i)).type == 1) {
				content.append("(type:playlist,id:" + ((BookModel) resources.get(i)).id + ")");
			}
		}
		return content.toString();
	}

	private BookModel fetchUpdate(String content){
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		BufferedReader rd = null;
		DataOutputStream wr = null;
		String result = "";

		try {
			URL url = new URL(subscribeUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.connect();

			// 传送数据
			wr = new DataOutputStream(conn.getOutputStream());
			// getBytes() without an argument encodes the body in the platform default charset.
			wr.write(content.getBytes());
			wr.flush();
			wr.close();

			// 获取消息数据
			in = new InputStreamReader(conn.getInputStream());
			rd = new BufferedReader(in);
			String line = "";
			// readLine strips line breaks, so the reply is joined into one string before JSON
			// parsing.
			while ((line = rd.readLine()) != null) {
				result += line;
			}
			Logger.log("hha", result);
			in.close();
			conn.disconnect();
			serverItems = parseChildren(result);
			return findUpdated();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Disconnecting also closes the connection's streams.
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}

	private List parseChildren(String result){
		serverItems = new ArrayList();
		JSONObject object;
		try {
			object = new JSONObject(result);
			// Expects an object with a "child" array whose items hold id and count as strings. A
			// JSON error stops parsing and keeps the books read so far, so a bad reply gives an
			// empty list.
			JSONArray children = object.getJSONArray("child");
			int len = children.length();
			for (int i = 0; i < len; i++) {
				BookModel book = new BookModel();
				JSONObject obj = children.getJSONObject(i);
				book.id = Integer.parseInt(obj.getString("id"));
				book.count = Integer.parseInt(obj.getString("count"));
				Logger.log("hha", new StringBuilder("id").append(book.id).append("count").append(book.count).toString());
				serverItems.add(book);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return serverItems;
	}

	private BookModel findUpdated() {
		for (int i = 0; i < serverItems.size(); i++)
			for (int j = 0; j < localItems.size(); j++) {
				// Example: server {id 7, count 12} and local {id 7, count 10} return the local
				// book; equal or lower counts are skipped. The local copy is returned because
				// parsed books carry only id and count, while pushUpdate needs the name.
				if (((BookModel) serverItems.get(i)).id == ((BookModel) localItems.get(j)).id && ((BookModel) serverItems.get(i)).count > ((BookModel) localItems.get(j)).count)
					return (BookModel) localItems.get(j);
			}
		return null;
	}
}
