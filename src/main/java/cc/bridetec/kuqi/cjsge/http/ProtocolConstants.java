package cc.bridetec.kuqi.cjsge.http;

/**
 * Constants of the content server's reply format.
 */
public class ProtocolConstants {
    /** Ends the reply's "sig=..." line. */
    public static final byte[] CRLF = {'\r', '\n'};
}
