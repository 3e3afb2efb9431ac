/*
 * Callback that receives a player's what and extra error codes and returns a boolean.
 */
package cc.bridetec.kuqi.cjsge.media;

public interface ErrorListener {
    boolean onError(BasePlayer player, int what, int extra);
}
