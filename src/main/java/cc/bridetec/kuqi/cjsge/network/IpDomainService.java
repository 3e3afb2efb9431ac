/*
 * Asks the server for the client's IP, domain and authorization flag. The constructor attaches one
 * IpDomainListener to the requester for the object's whole life. fetchIpDomain clears result, runs
 * the request and returns what the listener stored.
 */
package cc.bridetec.kuqi.cjsge.network;

import cc.bridetec.kuqi.cjsge.http.HttpRequester;
import cc.bridetec.kuqi.cjsge.model.IpDomainInfo;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

public class IpDomainService {

	private final HttpRequester requester = new HttpRequester();
	IpDomainInfo result;
	
	public IpDomainService() {
		requester.setStreamCallback(new IpDomainListener(this));
		result = null;
	}

	public final IpDomainInfo fetchIpDomain() {
		IpDomainInfo ipDomainInfo;
		// Returns null with no request when there is no SD card, space of 10 or less, or no
		// network.
		if(!ToastUtil.hasSdCard()){
			ipDomainInfo = null;
			return ipDomainInfo;
		}
		
		if(ToastUtil.getAvailableSpace()<=10){
			ipDomainInfo = null;
			return ipDomainInfo;
		}
		
		if(!NetworkUtil.isNetworkAvailable()){
			ipDomainInfo = null;
			return ipDomainInfo;
		}
		
		// Cleared so a failed parse cannot return a previous call's reply.
		result = null;
		StringBuffer url = new StringBuffer();
		url.append(ToastUtil.getBaseParams()).append("&type=ipdomain");
		
		url = new StringBuffer(ToastUtil.buildUrl(url.toString()));
		Logger.info(IpDomainService.class.getSimpleName(),
				(new StringBuilder()).append("url=").append(
						url.toString()).toString());
		
		int ret = requester.request(url.toString(), 0L, -1L);
		Logger.info(IpDomainService.class.getSimpleName(),
				(new StringBuilder()).append("IpDomain ret=").append(ret)
						.toString());
		
		// A nonzero ret gives null even if the listener parsed something.
		if (ret != 0) {
			return null;
		}
		
		ipDomainInfo = result;
		return ipDomainInfo;
	}
	
}
