/*
 * Empty public class with no fields or methods, so it has no behaviour.
 */
package cc.bridetec.kuqi.cjsge.media;

public class MediaStub {
}
