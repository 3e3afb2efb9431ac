package cc.bridetec.kuqi.cjsge.media;

public interface SeekListener {
    /**
     * SystemNetPlayer calls this only from onPrepared, after starting playback.
     */
    void onSeek(BasePlayer player);
}
