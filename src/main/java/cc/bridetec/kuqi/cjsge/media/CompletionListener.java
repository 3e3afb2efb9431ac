/*
 * Callback that receives the player whose playback has reached its end.
 */
package cc.bridetec.kuqi.cjsge.media;

public interface CompletionListener {
    void onCompletion(BasePlayer player);
}
