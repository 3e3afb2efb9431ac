/*
 * Checks the catalogue requests of HttpResponseService against the content server and the parsing
 * of its compressed replies. Each request method returns a ResultInfo whose code is 0 on success
 * and whose file holds the catalogue XML under the given name plus .xml; the saved helper checks
 * that and returns the text for content checks. The last tests build replies by hand, a header
 * line, two little-endian lengths and a deflated body, to show which malformed ones parseResponse
 * turns down.
 */
package cc.bridetec.kuqi.cjsge.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import cc.bridetec.kuqi.cjsge.StandIn;
import cc.bridetec.kuqi.cjsge.model.ResultInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.Deflater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpResponseServiceTest {
    private final HttpResponseService service = new HttpResponseService();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /**
     * Fails the test unless the result has code 0, a file named name.xml and a non-empty sig, then
     * returns the file as UTF-8 text.
     */
    private static String saved(ResultInfo result, String name) throws IOException {
        assertEquals(0, result.code);
        assertEquals(name + ".xml", result.file.getName());
        assertTrue(result.sig.length() > 0);
        return new String(Files.readAllBytes(result.file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void storyListSavesTheCategoriesAndACategorysBooks() throws Exception {
        // Category 0 lists the categories; category 12 holds the two books checked and not 三国演义.
        assertTrue(saved(service.getStoryList(0, "", "categories", "test"), "categories").contains("<category id=\"10\" name=\"评书\"/>"));
        String books = saved(service.getStoryList(12, "", "category12", "test"), "category12");
        assertTrue(books.contains("name=\"西游记\"") && books.contains("name=\"红楼梦\"") && !books.contains("三国演义"));
    }

    @Test
    public void subListSavesABooksChapters() throws Exception {
        String xml = saved(service.getSubList(103, "", "book103", "test"), "book103");
        assertTrue(xml.contains("<chapter rid=\"10301\" name=\"报菜名\" duration=\"10\"/>"));
        assertTrue(xml.contains("rid=\"10302\""));
    }

    @Test
    public void musicOrSubListAsksForAlbumsOnlyWithSubtypeTwo() throws Exception {
        // Subtype 2 asks for the albums of category 11, subtype 1 for the chapters of book 102.
        String albums = saved(service.getMusicOrSubList(2, 11, "ignored", "albums11", "test"), "albums11");
        // Category 11 holds only a playlist.
        assertTrue(!albums.contains("<book"));
        assertTrue(saved(service.getMusicOrSubList(1, 102, "", "sub102", "test"), "sub102").contains("rid=\"10201\""));
    }

    @Test
    public void searchFindsBooksByKeyword() throws Exception {
        // The keyword matches book 102 and not book 101.
        String xml = saved(service.searchStories("水浒", "search", "test"), "search");
        assertTrue(xml.contains("id=\"102\"") && !xml.contains("id=\"101\""));
    }

    @Test
    public void aReplyThatIsNoCatalogueFails() throws Exception {
        com.sun.net.httpserver.HttpServer portal = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // The local server answers every path with a 200 HTML page instead of a catalogue; with
        // http.proxyPort set to its port, the request is expected to reach it and end with code
        // -8.
        portal.createContext("/", exchange -> {
            byte[] page = "<html>请先登录</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
        ResultInfo result = service.getStoryList(0, "", "categories", "test");
        portal.stop(0);
        assertEquals(-8, result.code);
    }

    @Test
    public void noStorageSendsNothing() {
        // With external storage removed, the service returns null instead of a result.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(service.getStoryList(0, "", "categories", "test"));
    }

    /**
     * Builds a reply: the first line as bytes, then zipLength and rawLength each as four
     * little-endian bytes, then the deflated body; 300, for example, is written as 44, 1, 0, 0.
     */
    private static byte[] reply(String firstLine, int zipLength, int rawLength, byte[] zipped) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes firstLine.length() bytes, which equals the byte count only for ASCII lines like
        // the ones used here.
        out.write(firstLine.getBytes(), 0, firstLine.length());
        for (int v : new int[] {zipLength, rawLength}) {
            out.write(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)}, 0, 4);
        }
        out.write(zipped, 0, zipped.length);
        return out.toByteArray();
    }

    /**
     * Deflates with a single call into one 1024-byte buffer, which holds the small inputs used
     * here; len is the compressed size.
     */
    private static byte[] zip(byte[] raw) {
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[1024];
        int len = deflater.deflate(buf);
        byte[] out = new byte[len];
        System.arraycopy(buf, 0, out, 0, len);
        return out;
    }

    @Test
    public void parseResponseRejectsMalformedReplies() throws Exception {
        // The body inflates to the 14 bytes of "<list>\n</list>", and 15 is passed as its raw
        // length.
        byte[] zipped = zip("<list>\n</list>".getBytes());
        // Refused in order: no line end and no length fields, a header ending in LF alone, a wrong
        // key, a compressed length one byte too long, a negative raw length.
        assertNull(service.parseResponse("sig=1".getBytes(), "x"));
        assertNull(service.parseResponse(reply("sig=1\n", zipped.length, 15, zipped), "x"));
        assertNull(service.parseResponse(reply("sag=1\r\n", zipped.length, 15, zipped), "x"));
        assertNull(service.parseResponse(reply("sig=1\r\n", zipped.length + 1, 15, zipped), "x"));
        assertNull(service.parseResponse(reply("sig=1\r\n", zipped.length, -1, zipped), "x"));
        // Differs from the second reply only by its CRLF line end, and parses to sig 1.
        assertEquals("1", service.parseResponse(reply("sig=1\r\n", zipped.length, 15, zipped), "x").sig);
    }

    @Test
    public void parseResponseRefusesABodyLargerThanItsRawLength() {
        // 2000 zero bytes deflate to far fewer, but inflate past the declared raw length of 1000,
        // so parseResponse throws IOException instead of returning null; fail() catches a call
        // that returns.
        byte[] raw = new byte[2000];
        byte[] zipped = zip(raw);
        try {
            service.parseResponse(reply("sig=1\r\n", zipped.length, 1000, zipped), "x");
            fail();
        } catch (IOException expected) {
        }
    }
}
