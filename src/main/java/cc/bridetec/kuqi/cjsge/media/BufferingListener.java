/*
 * Callback that receives a player and its buffering progress in percent.
 */
package cc.bridetec.kuqi.cjsge.media;

public interface BufferingListener {
    void onBufferingUpdate(BasePlayer player, int percent);
}
