/*
 * Requests catalogue lists and search results and saves each reply as an XML file. requestList
 * checks storage and network and builds the query. requestUrl runs the request with an
 * HttpResponseHandler, which calls parseResponse on the body. parseResponse checks a "sig=" line
 * and two 4-byte lengths, inflates the zlib data and has saveToXml write it under the XML
 * directory. The result field is shared between requestUrl and the handler, so one instance should
 * run one request at a time. parseXml later reads a saved file back into attribute maps.
 */
package cc.bridetec.kuqi.cjsge.network;

import android.util.Xml;

import cc.bridetec.kuqi.cjsge.storage.DirType;
import cc.bridetec.kuqi.cjsge.http.HttpRequester;
import cc.bridetec.kuqi.cjsge.http.ProtocolConstants;
import cc.bridetec.kuqi.cjsge.http.ResponseWrapper;
import cc.bridetec.kuqi.cjsge.model.ResultInfo;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.AppConfig;
import cc.bridetec.kuqi.cjsge.util.ByteUtils;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.xmlpull.v1.XmlPullParser;

public class HttpResponseService {

	private HttpRequester requester;
	private String lastUrl;
	/**
	 * Created by requestList, replaced by the handler with parseResponse's output (possibly null),
	 * then adjusted by requestUrl.
	 */
	ResultInfo result;

	public HttpResponseService() {
		requester = new HttpRequester();
	}

	private ResultInfo requestList(int type, int id, String sig,
			String fileName, String keyword, String src) {

		ResultInfo resultInfo;

		// These checks return null rather than a ResultInfo, so callers must handle null for no SD
		// card, space of 10 or less, or no network.
		if (!ToastUtil.hasSdCard()) {
			resultInfo = null;
			return resultInfo;
		}

		if (ToastUtil.getAvailableSpace() <= 10) {

			resultInfo = null;

			return resultInfo;
		}

		if (!NetworkUtil.isNetworkAvailable()) {
			resultInfo = null;

			return resultInfo;
		}

		// An id of -1 sends an empty id parameter, which searchStories uses.
		String newid = "";
		if (id != -1) {
			newid = (new StringBuilder()).append(id).toString();
		}

		// Made before the request so the search-encoding failure below can return it with code -1.
		result = new ResultInfo();
		StringBuffer buff = new StringBuffer();

		buff.append(ToastUtil.getBaseParams()).append("&version=")
				.append("2013").append("&srcver=storynew")
				.append("&start=0&count=2200").append("&id=")
				.append(newid).append("&digest=").append(src).append(
						"&sig=").append(sig);

		// 134217730 and 134217732 both send sub_list, and any other type adds no type parameter at
		// all.
		switch (type) {
		case 134217729: // 故事列表
			buff.append("&type=story_list");
			break;
		case 134217730: // 故事子列表
			buff.append("&type=sub_list");
			break;
		case 134217731: // 音乐专辑列表
			buff.append("&type=music_list&key=album");
			break;
		case 134217732: // 音乐子列表
			buff.append("&type=sub_list");
			break;
		case 134217733: // 搜索
			// A null keyword makes URLEncoder.encode throw, which ends here with code -1 and no
			// request.
			try {
				buff.append("&type=story_search").append("&ver=1")
						.append("&searchwords=").append(
								URLEncoder.encode(keyword, "UTF-8"));
			} catch (Exception e) {
				AnalyticsLogger.logException("HttpResponseServiceSearchwordsURLEncoderError: ", e);
				result.code = -1;
				return result;
			}
			break;
		default:
			break;
		}

		// Kept so parseResponse can put the URL into a failed result.
		lastUrl = ToastUtil.buildUrl(buff.toString());
		requestUrl(fileName, lastUrl);

		return result;
	}

	/**
	 * 解析返回结果.
	 */
	ResultInfo parseResponse(byte resultBuf[], String fileName) throws IOException {
		// The body is a "sig=…" line ending in CRLF, then a 4-byte compressed length, a 4-byte raw
		// length and the compressed bytes. Any malformed body gives null, which requestUrl reports
		// as -8.
		if (resultBuf == null || resultBuf.length <= 6) {
			return null;
		}
		int index = ByteUtils.indexOf(resultBuf, 0, ProtocolConstants.CRLF);
		if (index == -1) {
			return null;
		}

		String firstLine = new String(resultBuf, 0, index);
		if (!firstLine.startsWith("sig=")) {
			return null;
		}

		//读取压缩及原始数据长度
		int offset = index + ProtocolConstants.CRLF.length;
		// Makes sure both length fields lie inside the buffer; for example, with the CRLF at index
		// 6, offset is 8, the lengths fill bytes 8–15 and the data starts at 16.
		if (offset + 8 > resultBuf.length) {
			return null;
		}
		byte byteToInt[] = new byte[4];
		byteToInt[0] = resultBuf[offset + 0];
		byteToInt[1] = resultBuf[offset + 1];
		byteToInt[2] = resultBuf[offset + 2];
		byteToInt[3] = resultBuf[offset + 3];
		int zipLength = ByteUtils.toInt(byteToInt, false); //压缩数据长度.
		Logger.log("HttpResponseService", (new StringBuilder()).append(
				"zipLength: ").append(zipLength).toString());
		// A negative value, or one larger than what follows the 8-byte header, is rejected before
		// the stream is read.
		if (zipLength < 0 || zipLength > resultBuf.length - offset - 8) {
			return null;
		}
		byteToInt[0] = resultBuf[offset + 4];
		byteToInt[1] = resultBuf[offset + 5];
		byteToInt[2] = resultBuf[offset + 6];
		byteToInt[3] = resultBuf[offset + 7];
		int rawLength = ByteUtils.toInt(byteToInt, false); //原始数据长度.
		Logger.log("HttpResponseService", (new StringBuilder()).append(
				"rawLength: ").append(rawLength).toString());
		if (rawLength < 0) {
			return null;
		}
		
		//获取sig
		String sig = firstLine.substring(4);
		Logger.log("HttpResponseService", "当前取得 sig = " + sig);

		//获取数据
		String xml = inflate(resultBuf, offset, zipLength);

		//保存至文件
		ResultInfo resultInfo = new ResultInfo();
		// A null xml leaves file null, so the result gets code -8 and lastUrl instead of a sig.
		if (xml != null)
			resultInfo.file = saveToXml(xml.trim(), fileName);
		if (resultInfo.file != null) {
			resultInfo.code = 0;
			resultInfo.sig = sig;
		} else {
			resultInfo.code = -8;
			resultInfo.url = lastUrl;
		}

		return resultInfo;
	}

	private String inflate(byte resultBuf[], int offset, int zipLength)
			throws IOException {

		byte lengthBytes[] = new byte[4];
		lengthBytes[0] = resultBuf[offset + 4];
		lengthBytes[1] = resultBuf[offset + 5];
		lengthBytes[2] = resultBuf[offset + 6];
		lengthBytes[3] = resultBuf[offset + 7];
		// The raw length is read again here from the same bytes as in parseResponse.
		int rawLength = ByteUtils.toInt(lengthBytes, false);
		boolean oversize = false;

		Inflater deCompressor = new Inflater();
		ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(resultBuf,
				offset + 8, zipLength);

		InflaterInputStream unZipInputStream = new InflaterInputStream(
				byteArrayIn, deCompressor);
		ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
		byte buf[] = new byte[512];
		int size;

		try {
			// Reads in 512-byte pieces and stops when a piece would pass the declared raw length;
			// for example, with rawLength 1000 and 512 bytes already written, a second read of 512
			// exceeds 488 and sets oversize.
			while ((size = unZipInputStream.read(buf)) != -1) {
				if (size > rawLength - byteArrayOut.size()) {
					oversize = true;
					break;
				}
				byteArrayOut.write(buf, 0, size);
			}
		} catch (EOFException e) {
			e.printStackTrace();
			AnalyticsLogger.logException("HttpResponseServiceZIP Uncompress Error: ", e);
			// Compressed data that ends early holds no whole list.
			throw e;
		} finally {
			// Closing an InflaterInputStream built with a supplied Inflater does not end that
			// Inflater, so end() is called to free its native memory.
			unZipInputStream.close();
			deCompressor.end();
		}
		if (oversize) {
			throw new IOException("inflated data exceeds raw length");
		}
		String xml = byteArrayOut.toString("UTF-8");
		byteArrayOut.reset();
		return xml;
	}

	private void logListFailure(String url, int result) {
		
		// Called after every list request, whatever the result code.
		AnalyticsLogger.logRequestResult("LIST_FAIL: ", result, url, false);
		
	}

	private void requestUrl(String fileName, String url) {
		// Each call gets a new handler bound to this call's fileName.
		requester.setStreamCallback(new ResponseWrapper(
				new HttpResponseHandler(this, fileName)));

		Logger.debug(HttpResponseService.class.getSimpleName(), (new StringBuilder())
				.append(fileName).append(" Url==").append(url).toString());
		int ret = requester.request(url, 0L, -1L);
		Logger.debug(HttpResponseService.class.getSimpleName(), (new StringBuilder())
				.append(fileName).append(" ret==").append(ret).toString());
		
		logListFailure(url, ret);

		// The handler may have set result to null on a malformed body, which is code -8.
		if (result == null) {
			result = new ResultInfo();
			result.code = -8;
		}
		// A failed request's code replaces the one set by parseResponse; after a completed request
		// the parse's code stays. File and sig stay as they were.
		if (ret != 0)
			result.code = ret;
		result.url = url;
	}

	/**
	 * 保存至Xml文件.
	 */
	private File saveToXml(String xml, String name) throws IOException {
		// The file is named fileName plus ".xml" in the XML directory; mkdir creates only the last
		// level, so the parent must already exist.
		String fileName = (new StringBuilder()).append(name).append(".xml").toString();

		File dir = new File(AppConfig.getDirManager().getDirPath(DirType.XML));
		if (!dir.exists()) {
			dir.mkdir();
		}

		File file = new File(dir, fileName);
		Logger.debug(HttpResponseService.class.getSimpleName(), (new StringBuilder())
				.append("savedfile==").append(file).toString());
		// Deleting first means a shorter new reply cannot leave old bytes at the end of the file.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		file.setLastModified(System.currentTimeMillis());
		FileOutputStream fOut = new FileOutputStream(file);
		try {
			// getBytes uses the platform's default charset, while parseXml reads the file as
			// UTF-8.
			fOut.write(xml.getBytes());
		} finally {
			fOut.close();
		}

		return file;
	}
	
	/**
	 * The attributes of each element named tag in a saved reply, or null when the file cannot be
	 * read as the catalogue's XML.
	 */
	public static List<Map<String, String>> parseXml(File file, String tag) {
		// Each start tag with the given name adds one map of attribute name to value, and text
		// content is ignored. A missing tag gives an empty list, while a read or parse failure
		// gives null.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && parser.getName().equals(tag)) {
						Map<String, String> row = new HashMap<String, String>();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							row.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						rows.add(row);
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
		return rows;
	}

	/**
	 * 分类列表请求. subType 为 2 时请求专辑列表(不带 sig), 否则请求子列表.
	 */
	public final ResultInfo getMusicOrSubList(int subType, int id, String sig,
			String fileName, String src) {

		if (subType == 2) {
			return requestList(134217731, id, "", fileName, null, src);
		}

		return requestList(134217732, id, sig, fileName, null, src);
	}
	
	/**
	 * 故事分类列表请求.
	 */
	public final ResultInfo getStoryList(int id, String sig, String fileName, String src) {
		return requestList(134217729, id, sig, fileName,
				null, src);
	}

	/**
	 * 搜索.
	 */
	public final ResultInfo searchStories(String searchwords, String fileName,
			String src) {
		// A search sends id -1, so the id parameter is empty, and an empty sig.
		return requestList(134217733,
				-1, "", fileName, searchwords, src);
	}
	
	/**
	 * 子列表请求.
	 */
	public final ResultInfo getSubList(int id, String sig,
			String fileName, String src) {
		return requestList(134217730, id, sig,
				fileName, null, src);
	}
	
}
