package cc.bridetec.kuqi.cjsge.media;

/**
 * Test access to the player that PlayController shares.
 */
public final class Players {
    public static SystemNetPlayer current() {
        return PlayController.player;
    }
}
