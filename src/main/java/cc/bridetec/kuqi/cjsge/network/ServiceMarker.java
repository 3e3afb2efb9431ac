/*
 * An empty public class that has no fields and no methods.
 */
package cc.bridetec.kuqi.cjsge.network;

public class ServiceMarker {

}
