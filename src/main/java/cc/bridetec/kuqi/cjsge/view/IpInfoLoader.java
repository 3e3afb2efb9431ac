/*
 * Runnable started on a background thread by InitiateFragmentActivity.onCreate. It asks
 * IpDomainService for the client IP, domain and authorization, copies a result into the IP fields
 * of Constants and saves it in preferences. A later run that gets no result restores the last
 * saved values; if nothing was ever saved, authorization defaults to true and both strings to
 * empty. Any exception is printed and stops the update.
 */
package cc.bridetec.kuqi.cjsge.view;

import cc.bridetec.kuqi.cjsge.model.IpDomainInfo;
import cc.bridetec.kuqi.cjsge.network.IpDomainService;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;

class IpInfoLoader implements Runnable {
    final InitiateFragmentActivity activity;

    IpInfoLoader(InitiateFragmentActivity initiateFragmentActivity) {
        this.activity = initiateFragmentActivity;
    }

    // Fetches the IP info and caches it, falling back to the cached values on failure
    @Override
    public void run() {
        try {
            IpDomainInfo fetchIpDomain = new IpDomainService().fetchIpDomain();
            if (fetchIpDomain != null) {
                Constants.IP_AUTHORIZED = fetchIpDomain.authorized;
                Constants.IP_DOMAIN = fetchIpDomain.domain;
                Constants.IP_CLIENT_IP = fetchIpDomain.clientIp;
                PrefUtil.putBoolean("sp_ip_authorized", fetchIpDomain.authorized);
                PrefUtil.putString("sp_ip_domain", fetchIpDomain.domain);
                PrefUtil.putString("sp_ip_client_ip", fetchIpDomain.clientIp);
            } else {
                Constants.IP_AUTHORIZED = PrefUtil.getBoolean("sp_ip_authorized", true);
                Constants.IP_DOMAIN = PrefUtil.getString("sp_ip_domain", "");
                Constants.IP_CLIENT_IP = PrefUtil.getString("sp_ip_client_ip", "");
            }
            Logger.trace("InitiateFragmentActivity", ",ip=" + Constants.IP_AUTHORIZED + Constants.IP_CLIENT_IP + Constants.IP_DOMAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
