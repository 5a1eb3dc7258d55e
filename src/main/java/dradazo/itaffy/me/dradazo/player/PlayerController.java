package dradazo.itaffy.me.dradazo.player;

import android.graphics.Bitmap;

import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.callback.ICameraPlayStateCallback;
import com.hichip.content.HiChipDefines;
import com.hichip.control.HiCamera;

import org.json.JSONObject;

import dradazo.itaffy.me.dradazo.util.JsonUtils;

/**
 * Plays one HD camera: makes the IpCamera from the CameraInfo JSON, connects, starts the live show on the view
 * once logged in, and reports each step to the ConnectionCallback.
 */
public class PlayerController implements ICameraIOSessionCallback, ICameraPlayStateCallback {
    private PlayerSource source;
    private IpCamera camera;
    private volatile boolean playing;

    public void setSource(PlayerSource source) {
        this.source = source;
    }

    public void start() {
        CameraInfo info = source.builder.cameraInfo;
        try {
            JSONObject json = new JSONObject(info.getJson());
            camera = new IpCamera(JsonUtils.getJsonString(json, "pid"), JsonUtils.getJsonString(json, "user"),
                    JsonUtils.getJsonString(json, "password"));
            camera.setHdMode(JsonUtils.getJsonInt(json, "HDMode"));
        } catch (Exception e) { // no camera JSON
            source.builder.callback.onConnectFailed(HiCamera.CAMERA_CONNECTION_STATE_DISCONNECTED);
            return;
        }
        info.setCamera(camera);
        camera.registerIOSessionListener(this);
        camera.registerPlayStateListener(this);
        camera.connect();
    }

    @Override
    public void receiveSessionState(HiCamera c, int state) {
        ConnectionCallback callback = source.builder.callback;
        if (state == HiCamera.CAMERA_CONNECTION_STATE_CONNECTING) {
            callback.onConnecting();
        } else if (state == HiCamera.CAMERA_CONNECTION_STATE_LOGIN) {
            callback.onConnectSuccess();
            callback.onPrePlay(false);
            camera.startLiveShow(camera.getHdMode() == 1 ? 1 : 0, source.builder.view);
        } else if (state == HiCamera.CAMERA_CONNECTION_STATE_WRONG_PASSWORD) {
            callback.onConnectFailed(state);
        } else if (state == HiCamera.CAMERA_CONNECTION_STATE_DISCONNECTED) {
            playing = false;
            callback.onConnectFailed(state);
        }
    }

    @Override
    public void receiveIOCtrlData(HiCamera c, int type, byte[] data, int result) {
        // answers are for the screen, which listens on the camera itself
    }

    @Override
    public void callbackState(HiCamera c, int state, int width, int height) {
        playing = state == PLAY_STATE_START;
        if (playing) {
            source.builder.callback.onPlaying();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The current frame, or null before the first one. */
    public Bitmap getSnapshot() {
        return camera == null ? null : camera.getSnapshot();
    }

    /** One pan/tilt step; direction as the screens give it: 0 up, 2 down, 4 left, 6 right. */
    public void move(int direction) {
        int ctrl;
        switch (direction) {
            case 0: ctrl = HiChipDefines.HI_P2P_PTZ_CTRL_UP; break;
            case 2: ctrl = HiChipDefines.HI_P2P_PTZ_CTRL_DOWN; break;
            case 4: ctrl = HiChipDefines.HI_P2P_PTZ_CTRL_LEFT; break;
            case 6: ctrl = HiChipDefines.HI_P2P_PTZ_CTRL_RIGHT; break;
            default: return;
        }
        if (camera != null) {
            camera.sendIOCtrl(HiChipDefines.HI_P2P_SET_PTZ_CTRL,
                    HiChipDefines.HI_P2P_S_PTZ_CTRL.parseContent(0, ctrl, HiChipDefines.HI_P2P_PTZ_MODE_STEP, 50));
        }
    }

    public void enableSound() {
        if (camera != null) {
            camera.startListening();
        }
    }

    public void disableSound() {
        if (camera != null) {
            camera.stopListening();
        }
    }

    public void startTalk() {
        if (camera != null) {
            camera.startTalk();
        }
    }

    public void stopTalk() {
        if (camera != null) {
            camera.stopTalk();
        }
    }

    /** Stops talk, sound and live view, and disconnects. */
    public void release() {
        if (camera == null) {
            return;
        }
        camera.stopTalk();
        camera.stopListening();
        camera.stopLiveShow();
        camera.unregisterIOSessionListener(this);
        camera.unregisterPlayStateListener(this);
        camera.disconnect();
        playing = false;
        source.builder.callback.onDestory();
    }
}
