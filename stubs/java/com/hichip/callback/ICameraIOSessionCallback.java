// Stand-in for the vendor HiChip camera SDK (com.hichip.*): session listener of a camera.
package com.hichip.callback;

import com.hichip.control.HiCamera;

public interface ICameraIOSessionCallback {
    /** Answer to sendIOCtrl(type, ...); result 0 means the camera accepted the command. */
    void receiveIOCtrlData(HiCamera camera, int type, byte[] data, int result);

    /** Connection state, see HiCamera.CAMERA_CONNECTION_STATE_*. */
    void receiveSessionState(HiCamera camera, int state);
}
