/*
 * Gets a playable link for a resource id. It builds a query, encrypts it with CryptoUtils under
 * the AppConfig key, Base64-encodes it into a request URL and runs the request on one
 * HttpRequester. LinkResponseListener collects the body into the buffer field and stores
 * parseLink's output in result, which requestLink returns when the request reports 0. The object
 * comes from getInstance, so result and buffer hold one request's state at a time, and calls must
 * not overlap.
 */
package cc.bridetec.kuqi.cjsge.network;

import cc.bridetec.kuqi.cjsge.http.HttpRequester;
import cc.bridetec.kuqi.cjsge.http.StreamCallback;
import cc.bridetec.kuqi.cjsge.model.LinkInfo;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.AppConfig;
import cc.bridetec.kuqi.cjsge.util.Base64Codec;
import cc.bridetec.kuqi.cjsge.util.CryptoUtils;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class AntiStealingLinkService {

	private final HttpRequester requester;
	private static AntiStealingLinkService instance;
	/**
	 * Cleared at the start of each requestLink and set by the listener's onEnd through parseLink.
	 */
	LinkInfo result;
	/**
	 * Created in the listener's onStart, filled by onData and set back to null in onEnd.
	 */
	ByteArrayOutputStream buffer;
	private StreamCallback listener;

	private AntiStealingLinkService() {
		result = null;
		buffer = null;
		requester = new HttpRequester();
		listener = new LinkResponseListener(this);
	}

	private LinkInfo requestLink(String url) {
		try {
			// Without this reset, a reply that never reaches onEnd would return the previous
			// call's link.
			result = null;
			Logger.log(AntiStealingLinkService.class.getSimpleName(),
					(new StringBuilder()).append("url params: ").append(url)
							.toString());
			byte byteUrlParams[] = url.getBytes();
			byte byteEncrypt[] = CryptoUtils.encrypt(byteUrlParams,
					byteUrlParams.length, AppConfig.SECRET_KEY,
					AppConfig.SECRET_KEY_LENGTH);
			String strEncryptedUrl = new String(Base64Codec.encode(byteEncrypt,
					byteEncrypt.length));
			String encryptedUrl = (new StringBuilder()).append(
					"http://mobi.zenrevik.cn/mobi.s?f=kuwo&q=").append(
					strEncryptedUrl).toString();
			Logger.log(AntiStealingLinkService.class.getSimpleName(),
					(new StringBuilder()).append("encrypt url: ").append(
							encryptedUrl).toString());
			// Attaches the listener so the reply body flows to parseLink and into result.
			requester.setStreamCallback(listener);
			// result is read right after this returns, so the code relies on the listener's
			// callbacks having run by then.
			int ret = requester.request(encryptedUrl, 0L, -1L);
			Logger.debug(AntiStealingLinkService.class.getSimpleName(),
					(new StringBuilder()).append("getRankList ret==").append(
							ret).toString());
			// Logged for every request that returns, whatever ret is.
			AnalyticsLogger.logRequestResult("ANTI_FAIL: ", ret, encryptedUrl, true);
			// A nonzero ret gives null even if the listener already parsed a link.
			if (ret != 0) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AnalyticsLogger.logException("AntiStealingError: ", e);
			return null;
		}
		return result;
	}

	LinkInfo parseLink(byte buf[]) {
		LinkInfo linkInfo;
		Logger.debug(AntiStealingLinkService.class.getSimpleName(),
				(new StringBuilder()).append("bytes size: ").append(buf.length)
						.toString());
		String resultInfo;
		try {
			resultInfo = new String(buf, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		Logger.debug(AntiStealingLinkService.class.getSimpleName(),
				(new StringBuilder()).append("asl: ").append(resultInfo)
						.toString());
		// String.split drops trailing empty strings, so a final newline is harmless, but a blank
		// line in the middle becomes an empty entry and falls into the reject branch below.
		String attrs[] = resultInfo.split("\\n|\\r\\n");
		// At least three lines are needed; for example, "format=mp3", "bitrate=128" and "url=x"
		// pass with no sig line.
		if (attrs.length >= 3) {
			linkInfo = new LinkInfo();
			for (int i = 0; i < attrs.length; i++)
				if (attrs[i].startsWith("format=")) {
					String tmp = attrs[i].substring(7);
					linkInfo.format = tmp.trim();
				} else if (attrs[i].startsWith("bitrate=")) {
					String tmp = attrs[i].substring(8);
					try {
						tmp = tmp.trim();
						// A bitrate that is not an integer, such as "128k", rejects the whole
						// reply.
						linkInfo.bitrate = Integer.parseInt(tmp);
					} catch (NumberFormatException e) {
						Logger.log(e);
						return null;
					}
				} else if (attrs[i].startsWith("url=")) {
					String tmp = attrs[i].substring(4);
					linkInfo.url = tmp.trim();
				} else if (attrs[i].startsWith("sig=")) {
					String tmp = attrs[i].substring(4);
					linkInfo.sig = tmp.trim();
				} else {
					Logger.log(AntiStealingLinkService.class.getSimpleName(),
							"get real url failed for field incompatible with protocol!");
					return null;
				}

			// format and url must be non-empty and bitrate nonzero; sig is not checked, so it may
			// be absent.
			if (linkInfo.format.length() == 0 || linkInfo.bitrate == 0
					|| linkInfo.url.length() == 0) {
				Logger.log(AntiStealingLinkService.class.getSimpleName(),
						"get real url failed for field invalid!");
				linkInfo = null;
			}
		} else {
			Logger.log(AntiStealingLinkService.class.getSimpleName(),
					"get real url failed for lack of fields!");
			linkInfo = null;
		}
		return linkInfo;
	}

	public static AntiStealingLinkService getInstance() {
		Logger.debug(AntiStealingLinkService.class.getSimpleName(),
				(new StringBuilder()).append("instance()").toString());
		// The instance is created lazily on the first call, and every later call gets the same
		// object.
		if (instance == null) {
			instance = new AntiStealingLinkService();
		}
		return instance;
	}

	public LinkInfo getLinkBySig(int rid, String sig) {
		// The rid and sig are appended as they are, after the base parameters and the convert_url2
		// type.
		StringBuffer url = new StringBuffer();
		url.append(ToastUtil.getBaseParams()).append("&type=convert_url2")
				.append("&rid=").append(rid).append("&sig=")
				.append(sig);

		return requestLink(url.toString());
	}

	public LinkInfo getLinkByBitrate(int rid, String bitrate, String format) {
		StringBuffer url = new StringBuffer();
		// format is appended right after bitrate and again as its own parameter; for example,
		// bitrate "128" and format "mp3" give "&br=128mp3&rid=…&format=mp3".
		url.append(ToastUtil.getBaseParams()).append("&type=convert_url2")
				.append("&br=").append(bitrate).append(format)
				.append("&rid=").append(rid).append("&format=")
				.append(format);

		return requestLink(url.toString());
	}

}
