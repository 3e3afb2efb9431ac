package cc.bridetec.kuqi.cjsge.media;

public interface StartListener {
    /**
     * SystemNetPlayer passes offset 0 and total 1 on every start.
     */
    void onStart(BasePlayer player, int offset, int total);
}
