/*
 * True for null or the empty string; a string of only spaces counts as not empty.
 */
package cc.bridetec.kuqi.cjsge.util;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }
}
