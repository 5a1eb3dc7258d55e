// Stand-in for the vendor HiChip camera SDK (com.hichip.*): command codes and the command structs,
// packed little-endian in this stand-in's own layout (HiCamera's device side reads the same layout).
package com.hichip.content;

import com.hichip.tools.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class HiChipDefines {

    public static final int HI_P2P_PB_QUERY_START = 12801;
    public static final int HI_P2P_GET_DISPLAY_PARAM = 12549;
    public static final int HI_P2P_SET_DISPLAY_PARAM = 12550;
    public static final int HI_P2P_SET_WIFI_PARAM = 16644;
    public static final int HI_P2P_GET_WIFI_LIST = 16645;
    public static final int HI_P2P_GET_MD_PARAM = 20737;
    public static final int HI_P2P_SET_MD_PARAM = 20738;
    public static final int HI_P2P_GET_ALARM_PARAM = 20743;
    public static final int HI_P2P_SET_ALARM_PARAM = 20744;
    public static final int HI_P2P_SET_USER_PARAM = 28934;
    public static final int HI_P2P_SET_FORMAT_SD = 28947;
    public static final int HI_P2P_SET_TIME_ZONE = 28950;
    public static final int HI_P2P_SET_PTZ_CTRL = 33025;
    public static final int HI_P2P_SET_REBOOT = 37121;

    public static final int HI_P2P_PTZ_CTRL_LEFT = 1;
    public static final int HI_P2P_PTZ_CTRL_RIGHT = 2;
    public static final int HI_P2P_PTZ_CTRL_UP = 3;
    public static final int HI_P2P_PTZ_CTRL_DOWN = 4;
    public static final int HI_P2P_PTZ_MODE_STEP = 1;

    public static final int SSID_LEN = 32;
    public static final int NAME_LEN = 64;

    static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static ByteBuffer wrap(byte[] data, int size) {
        byte[] b = new byte[size];
        if (data != null) {
            System.arraycopy(data, 0, b, 0, Math.min(size, data.length));
        }
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A fixed-size, NUL-padded text field. */
    static void putField(ByteBuffer buf, byte[] value, int size) {
        byte[] field = new byte[size];
        if (value != null) {
            System.arraycopy(value, 0, field, 0, Math.min(size - 1, value.length));
        }
        buf.put(field);
    }

    static byte[] utf8(String s) {
        return s == null ? null : s.getBytes(Charset.forName("UTF-8"));
    }

    public static class HI_P2P_S_DISPLAY {
        public int u32Channel;
        public int u32Mirror;
        public int u32Flip;

        public HI_P2P_S_DISPLAY(byte[] data) {
            ByteBuffer b = wrap(data, 12);
            u32Channel = b.getInt();
            u32Mirror = b.getInt();
            u32Flip = b.getInt();
        }

        public byte[] parseContent() {
            return buffer(12).putInt(u32Channel).putInt(u32Mirror).putInt(u32Flip).array();
        }
    }

    public static class HI_P2P_S_MD_AREA {
        public int u32Area;
        public int u32Enable;
        public int u32X;
        public int u32Y;
        public int u32Width;
        public int u32Height;
        public int u32Sensi;

        public HI_P2P_S_MD_AREA(int area, int enable, int x, int y, int width, int height, int sensi) {
            u32Area = area;
            u32Enable = enable;
            u32X = x;
            u32Y = y;
            u32Width = width;
            u32Height = height;
            u32Sensi = sensi;
        }
    }

    public static class HI_P2P_S_MD_PARAM {
        public int u32Channel;
        public HI_P2P_S_MD_AREA struArea;

        public HI_P2P_S_MD_PARAM(int channel, HI_P2P_S_MD_AREA area) {
            u32Channel = channel;
            struArea = area;
        }

        public HI_P2P_S_MD_PARAM(byte[] data) {
            ByteBuffer b = wrap(data, 32);
            u32Channel = b.getInt();
            struArea = new HI_P2P_S_MD_AREA(b.getInt(), b.getInt(), b.getInt(), b.getInt(), b.getInt(), b.getInt(), b.getInt());
        }

        public byte[] parseContent() {
            HI_P2P_S_MD_AREA a = struArea;
            return buffer(32).putInt(u32Channel).putInt(a.u32Area).putInt(a.u32Enable).putInt(a.u32X).putInt(a.u32Y)
                    .putInt(a.u32Width).putInt(a.u32Height).putInt(a.u32Sensi).array();
        }
    }

    /** Alarm settings, kept as the camera sent them. */
    public static class HI_P2P_S_ALARM_PARAM {
        private final byte[] content;

        public HI_P2P_S_ALARM_PARAM(byte[] data) {
            content = data == null ? new byte[0] : data.clone();
        }

        public byte[] parseContent() {
            return content.clone();
        }
    }

    /** channel, enable, mode, encType, ssid[32], key[64]. */
    public static class HI_P2P_S_WIFI_PARAM {
        public static byte[] parseContent(int channel, int enable, byte mode, byte encType, byte[] ssid, byte[] key) {
            ByteBuffer b = buffer(10 + SSID_LEN + NAME_LEN).putInt(channel).putInt(enable).put(mode).put(encType);
            putField(b, ssid, SSID_LEN);
            putField(b, key, NAME_LEN);
            return b.array();
        }
    }

    /** channel, timezone (hours), DST mode. */
    public static class HI_P2P_S_TIME_ZONE {
        public static byte[] parseContent(int channel, int timezone, int dstMode) {
            return buffer(12).putInt(channel).putInt(timezone).putInt(dstMode).array();
        }
    }

    /** level, user[64], password[64]. */
    public static class HI_P2P_S_AUTH {
        public static final int SIZE = 4 + 2 * NAME_LEN;

        public static byte[] parseContent(int level, String user, String pwd) {
            ByteBuffer b = buffer(SIZE).putInt(level);
            putField(b, utf8(user), NAME_LEN);
            putField(b, utf8(pwd), NAME_LEN);
            return b.array();
        }
    }

    /** new HI_P2P_S_AUTH followed by the old one. */
    public static class HI_P2P_SET_AUTH {
        public static byte[] parseContent(byte[] newAuth, byte[] oldAuth) {
            ByteBuffer b = buffer(2 * HI_P2P_S_AUTH.SIZE);
            putField(b, newAuth, HI_P2P_S_AUTH.SIZE);
            putField(b, oldAuth, HI_P2P_S_AUTH.SIZE);
            return b.array();
        }
    }

    /** channel, ctrl (HI_P2P_PTZ_CTRL_*), mode, speed. */
    public static class HI_P2P_S_PTZ_CTRL {
        public static byte[] parseContent(int channel, int ctrl, int mode, int speed) {
            return buffer(16).putInt(channel).putInt(ctrl).putInt(mode).putInt(speed).array();
        }
    }

    /** One access point of the Wi-Fi list: ssid[32], mode, encType, signal, status. */
    public static class SWifiAp {
        public byte[] strSSID;
        public byte Mode;
        public byte EncType;
        public byte Signal;
        public byte Status;

        public SWifiAp(byte[] strSSID, byte mode, byte encType, byte signal, byte status) {
            this.strSSID = strSSID;
            Mode = mode;
            EncType = encType;
            Signal = signal;
            Status = status;
        }

        public static int getTotalSize() {
            return SSID_LEN + 4;
        }
    }

    /** One recording on the camera's SD card: name[64], start time[32] ("yyyy-MM-dd HH:mm:ss"), size. */
    public static class HI_P2P_FILE_INFO {
        public static final int SIZE = NAME_LEN + SSID_LEN + 4;
        public String sFileName;
        public String sStartTime;
        public int u32FileSize;

        public HI_P2P_FILE_INFO(String fileName, String startTime, int fileSize) {
            sFileName = fileName;
            sStartTime = startTime;
            u32FileSize = fileSize;
        }

        /** The recording at offset in the camera's answer. */
        public HI_P2P_FILE_INFO(byte[] data, int offset) {
            ByteBuffer b = ByteBuffer.wrap(data, offset, SIZE).order(ByteOrder.LITTLE_ENDIAN);
            byte[] name = new byte[NAME_LEN];
            byte[] time = new byte[SSID_LEN];
            b.get(name).get(time);
            sFileName = Packet.getString(name);
            sStartTime = Packet.getString(time);
            u32FileSize = b.getInt();
        }

        public byte[] parseContent() {
            ByteBuffer b = buffer(SIZE);
            putField(b, utf8(sFileName), NAME_LEN);
            putField(b, utf8(sStartTime), SSID_LEN);
            return b.putInt(u32FileSize).array();
        }
    }
}
