package dradazo.itaffy.me.dradazo.player;

import android.content.Context;

/** Everything a player needs to connect and show one camera. */
public class ConnectionBuilder {
    Context context;
    CameraInfo cameraInfo;
    ConnectionCallback callback;
    MyLiveViewGLMonitor view;

    public ConnectionBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public ConnectionBuilder setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        return this;
    }

    public ConnectionBuilder setCallback(ConnectionCallback callback) {
        this.callback = callback;
        return this;
    }

    public ConnectionBuilder setView(MyLiveViewGLMonitor view) {
        this.view = view;
        return this;
    }
}
