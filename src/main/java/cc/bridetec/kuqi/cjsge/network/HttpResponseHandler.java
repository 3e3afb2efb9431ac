/*
 * Turns a complete response body into the owning service's result by calling parseResponse.
 * requestUrl reads that result after the request returns. A null from parseResponse is later
 * turned into code -8 by requestUrl.
 */
package cc.bridetec.kuqi.cjsge.network;

import cc.bridetec.kuqi.cjsge.http.ByteDataCallback;

public class HttpResponseHandler implements ByteDataCallback {
	
	final HttpResponseService service;
	
	private String fileName;

	public HttpResponseHandler(HttpResponseService service, String fileName) {
		this.service = service;
		this.fileName = fileName;
	}

	@Override
	public final void onBytes(byte[] bytes) {

		try {
			service.result = service.parseResponse(bytes, fileName);
		} catch (Exception e) {
			e.printStackTrace();
			service.result.code = -8;
		}
		
	}

}
