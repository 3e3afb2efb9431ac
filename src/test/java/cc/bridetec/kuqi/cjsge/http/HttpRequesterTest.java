/*
 * Calls HttpRequester against the content server and checks both its return code and what its
 * stream callback receives. The callback appends every chunk to one buffer and keeps the result
 * passed to onEnd, so each test can compare the body with a slice of the sample file and the end
 * result with the return value.
 */
package cc.bridetec.kuqi.cjsge.http;

import static org.junit.Assert.assertEquals;

import cc.bridetec.kuqi.cjsge.StandIn;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private final HttpRequester requester = new HttpRequester();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    /**
     * Starts at 1 so a request that never calls onEnd fails the check for 0.
     */
    private int ended = 1;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        requester.setStreamCallback(new StreamCallback() {
            @Override
            public boolean onData(byte[] buf, int off, int len) {
                body.write(buf, off, len);
                return true;
            }

            @Override
            public void onEnd(int result, int received) {
                ended = result;
            }
        });
    }

    @Test
    public void aRangeGetsThatSliceOfTheAudio() throws Exception {
        byte[] audio = Files.readAllBytes(Paths.get("stubs/contentserver/audio/sample.aac"));
        // A start offset of 1000 with an end of -1 asks for everything from byte 1000 on; success
        // returns 0.
        assertEquals(0, requester.request("http://mobi.zenrevik.cn/audio/10201.aac", 1000, -1));
        assertEquals(0, ended);
        // Comparing the Arrays.toString forms shows a mismatch as two readable byte lists.
        assertEquals(Arrays.toString(Arrays.copyOfRange(audio, 1000, audio.length)), Arrays.toString(body.toByteArray()));
    }

    @Test
    public void errorCodesForA404AndARefusedConnection() throws Exception {
        assertEquals(HttpRequester.NOT_FOUND, requester.request("http://mobi.zenrevik.cn/audio/1.aac", 0, -1));
        int free;
        // Binding port 0 gets a free port; closing the socket leaves nothing listening there, so
        // the connection is refused, which the requester reports as CONNECT_TIMEOUT both as its
        // return value and to onEnd.
        try (ServerSocket socket = new ServerSocket(0)) {
            free = socket.getLocalPort();
        }
        assertEquals(HttpRequester.CONNECT_TIMEOUT, requester.request("http://127.0.0.1:" + free + "/", 0, -1));
        assertEquals(HttpRequester.CONNECT_TIMEOUT, ended);
    }
}
