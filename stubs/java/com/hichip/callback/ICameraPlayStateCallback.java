// Stand-in for the vendor HiChip camera SDK (com.hichip.*): live-show listener of a camera.
package com.hichip.callback;

import com.hichip.control.HiCamera;

public interface ICameraPlayStateCallback {
    int PLAY_STATE_START = 0; // first frame decoded (width x height)
    int PLAY_STATE_STOP = 1;

    void callbackState(HiCamera camera, int state, int width, int height);
}
