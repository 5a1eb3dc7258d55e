package dradazo.itaffy.me.dradazo.player;

/** A camera to play, as its ConnectionBuilder describes it. */
public class PlayerSource {
    final ConnectionBuilder builder;

    public PlayerSource(ConnectionBuilder builder) {
        this.builder = builder;
    }
}
