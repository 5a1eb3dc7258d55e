package dradazo.itaffy.me.dradazo.player;

import com.hichip.control.HiCamera;

/** A HiChip camera with the stream quality the app chose for it (HDMode: 0 = HD, 1 = SD). */
public class IpCamera extends HiCamera {
    private int hdMode;

    public IpCamera(String uid, String username, String password) {
        super(uid, username, password);
    }

    public int getHdMode() {
        return hdMode;
    }

    public void setHdMode(int hdMode) {
        this.hdMode = hdMode;
    }
}
