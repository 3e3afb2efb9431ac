package cc.bridetec.kuqi.cjsge.model;

/**
 * The server's view of the client: whether it may play, its address and its region.
 */
public class IpDomainInfo {
    public boolean authorized;
    public String clientIp;
    public String domain;
}
