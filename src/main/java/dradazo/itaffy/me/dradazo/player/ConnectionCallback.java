package dradazo.itaffy.me.dradazo.player;

/** What a PlayerController reports; called on the camera SDK's thread, so screens hop to the UI thread themselves. */
public interface ConnectionCallback {
    void onConnecting();

    void onConnectSuccess();

    /** errorCode 3 = wrong password. */
    void onConnectFailed(int errorCode);

    void onPrePlay(boolean isSDCard);

    /** The first frame is there: PlayerController.getSnapshot() works from now on. */
    void onPlaying();

    void onDestory();
}
