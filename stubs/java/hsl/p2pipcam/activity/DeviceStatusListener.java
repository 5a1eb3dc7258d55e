/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): connection status callback.
 */
package hsl.p2pipcam.activity;

public interface DeviceStatusListener {
    /** status: 0 connecting, 1 wrong user/password, 0x64 online (other HSL codes are never sent by the stand-in). */
    void receiveDeviceStatus(long userid, int status);
}
