/*
 * Checks link lookup and reply parsing in AntiStealingLinkService, and the reply of
 * IpDomainService, against the content server. A link fetched by rid, bitrate and format carries a
 * sig that fetches the same URL again, and parseLink is fed hand-written key=value replies to show
 * which ones it refuses.
 */
package cc.bridetec.kuqi.cjsge.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cc.bridetec.kuqi.cjsge.StandIn;
import cc.bridetec.kuqi.cjsge.model.IpDomainInfo;
import cc.bridetec.kuqi.cjsge.model.LinkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AntiStealingLinkServiceTest {
    private final AntiStealingLinkService service = AntiStealingLinkService.getInstance();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void linkByBitrateThenBySig() {
        // The bitrate string 32k comes back as the number 32.
        LinkInfo link = service.getLinkByBitrate(10101, "32k", "mp3");
        assertEquals("mp3", link.format);
        assertEquals(32, link.bitrate);
        assertEquals("http://mobi.zenrevik.cn/audio/10101.mp3", link.url);
        // The sig from the first answer alone is enough to fetch the same link again.
        LinkInfo again = service.getLinkBySig(10101, link.sig);
        assertEquals(link.url, again.url);
        // Rid 99999 has no audio, so there is no link.
        assertNull(service.getLinkByBitrate(99999, "32k", "mp3"));
    }

    @Test
    public void ipDomainComesFromTheReplyLines() {
        // The authorized flag, client IP and domain are each read from a line of the reply.
        IpDomainInfo info = new IpDomainService().fetchIpDomain();
        assertEquals(true, info.authorized);
        assertEquals("127.0.0.1", info.clientIp);
        assertEquals("local", info.domain);
    }

    @Test
    public void parseLinkRejectsIncompleteOrUnknownFields() {
        // Each refused reply breaks a rule: a missing bitrate, an unknown extra key, a non-numeric
        // bitrate, an empty url; the accepted one has exactly format, bitrate and url separated by
        // CRLF.
        assertNull(service.parseLink("format=aac\nurl=http://a/b".getBytes()));
        assertNull(service.parseLink("format=aac\nbitrate=48\nurl=http://a/b\nextra=1".getBytes()));
        assertNull(service.parseLink("format=aac\nbitrate=high\nurl=http://a/b".getBytes()));
        assertNull(service.parseLink("format=aac\r\nbitrate=48\r\nurl=".getBytes()));
        assertEquals(48, service.parseLink("format=aac\r\nbitrate=48\r\nurl=http://a/b".getBytes()).bitrate);
    }
}
