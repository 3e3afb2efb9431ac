package cc.bridetec.kuqi.cjsge.media;

public interface PreparedListener {
    /**
     * Called after preparation succeeds, before any automatic start happens.
     */
    void onPrepared(BasePlayer player);
}
