/*
 * Declares an empty public class with no fields or methods.
 */
package cc.bridetec.kuqi.cjsge.download;

public class DownloadBase {
}
