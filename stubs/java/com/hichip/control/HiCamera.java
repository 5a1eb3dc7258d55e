// Stand-in for the vendor HiChip camera SDK (com.hichip.*): one camera session. The "cameras" are kept in memory
// (a static registry keyed by uid, password "admin" until the app changes it); every answer comes on the SDK's own
// background thread, as from the real SDK. Live view delivers blank frames. The camera's SD-card recordings are
// kept per camera and answered to HI_P2P_PB_QUERY_START as a count followed by HI_P2P_FILE_INFO entries.
package com.hichip.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;

import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.callback.ICameraPlayStateCallback;
import com.hichip.content.HiChipDefines;
import com.hichip.tools.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HiCamera {
    public static final int CAMERA_CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CAMERA_CONNECTION_STATE_CONNECTING = 1;
    public static final int CAMERA_CONNECTION_STATE_CONNECTED = 2;
    public static final int CAMERA_CONNECTION_STATE_WRONG_PASSWORD = 3;
    public static final int CAMERA_CONNECTION_STATE_LOGIN = 4;

    /** The camera itself, as the stand-in keeps it: what the app sets is what it gets back. */
    public static class Device {
        public volatile String password = "admin";
        public volatile String addr = "0.0.0.0";
        /** Command types received, in order (for tests). */
        public final List<Integer> commands = Collections.synchronizedList(new ArrayList<Integer>());
        public volatile int mirror, flip, mdEnable, timezone, ptz;
        public volatile byte[] alarm = new byte[8];
        public volatile String wifiSsid = "", wifiKey = "";
        public volatile boolean listening, talking;
        /** The recordings on the SD card. */
        public final List<HiChipDefines.HI_P2P_FILE_INFO> records = new CopyOnWriteArrayList<HiChipDefines.HI_P2P_FILE_INFO>();
    }

    private static final Map<String, Device> DEVICES = new HashMap<String, Device>();

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HiChipSDK");
            t.setDaemon(true);
            return t;
        }
    });

    /** The camera with this uid (made on first use, password "admin"). */
    public static Device device(String uid) {
        synchronized (DEVICES) {
            Device d = DEVICES.get(uid);
            if (d == null) {
                d = new Device();
                DEVICES.put(uid, d);
            }
            return d;
        }
    }

    private final String uid;
    private final String username;
    private volatile String password;
    private volatile int state = CAMERA_CONNECTION_STATE_DISCONNECTED;
    private volatile boolean live;
    private volatile int width, height;
    private final List<ICameraIOSessionCallback> sessionListeners = new CopyOnWriteArrayList<ICameraIOSessionCallback>();
    private final List<ICameraPlayStateCallback> playListeners = new CopyOnWriteArrayList<ICameraPlayStateCallback>();

    public HiCamera(String uid, String username, String password) {
        this.uid = uid;
        this.username = username;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getConnectState() {
        return state;
    }

    /** The camera's network address as stored for it ("0.0.0.0" when none). */
    public String getAddr(int index) {
        return device(uid).addr;
    }

    public void registerIOSessionListener(ICameraIOSessionCallback listener) {
        if (!sessionListeners.contains(listener)) {
            sessionListeners.add(listener);
        }
    }

    public void unregisterIOSessionListener(ICameraIOSessionCallback listener) {
        sessionListeners.remove(listener);
    }

    public void registerPlayStateListener(ICameraPlayStateCallback listener) {
        if (!playListeners.contains(listener)) {
            playListeners.add(listener);
        }
    }

    public void unregisterPlayStateListener(ICameraPlayStateCallback listener) {
        playListeners.remove(listener);
    }

    /** Reports connecting, connected, then logged in (4) or wrong password (3). */
    public void connect() {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                if (state == CAMERA_CONNECTION_STATE_LOGIN) {
                    return;
                }
                setState(CAMERA_CONNECTION_STATE_CONNECTING);
                setState(CAMERA_CONNECTION_STATE_CONNECTED);
                boolean ok = device(uid).password.equals(password);
                setState(ok ? CAMERA_CONNECTION_STATE_LOGIN : CAMERA_CONNECTION_STATE_WRONG_PASSWORD);
            }
        });
    }

    public void disconnect() {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                stopLive();
                if (state != CAMERA_CONNECTION_STATE_DISCONNECTED) {
                    setState(CAMERA_CONNECTION_STATE_DISCONNECTED);
                }
            }
        });
    }

    /** The camera answers through receiveIOCtrlData (result 0 = done); ignored while not logged in. */
    public void sendIOCtrl(final int type, final byte[] data) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                if (state != CAMERA_CONNECTION_STATE_LOGIN) {
                    return;
                }
                Device d = device(uid);
                d.commands.add(type);
                byte[] reply;
                try {
                    reply = answer(d, type, data);
                } catch (RuntimeException e) {
                    reply = null;
                }
                for (ICameraIOSessionCallback l : sessionListeners) {
                    l.receiveIOCtrlData(HiCamera.this, type, reply == null ? new byte[0] : reply, reply == null ? -1 : 0);
                }
            }
        });
    }

    /** quality 0 = main stream (HD), otherwise sub stream (SD). Frames are blank. */
    public void startLiveShow(final int quality, final GLSurfaceView monitor) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                if (state != CAMERA_CONNECTION_STATE_LOGIN || live) {
                    return;
                }
                width = quality == 0 ? 1280 : 640;
                height = quality == 0 ? 720 : 360;
                live = true;
                if (monitor != null) {
                    monitor.requestRender();
                }
                for (ICameraPlayStateCallback l : playListeners) {
                    l.callbackState(HiCamera.this, ICameraPlayStateCallback.PLAY_STATE_START, width, height);
                }
            }
        });
    }

    public void stopLiveShow() {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                stopLive();
            }
        });
    }

    /** The current frame (blank) while live, else null. */
    public Bitmap getSnapshot() {
        if (!live) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    public void startListening() {
        device(uid).listening = true;
    }

    public void stopListening() {
        device(uid).listening = false;
    }

    public void startTalk() {
        device(uid).talking = true;
    }

    public void stopTalk() {
        device(uid).talking = false;
    }

    private void setState(int newState) {
        state = newState;
        for (ICameraIOSessionCallback l : sessionListeners) {
            l.receiveSessionState(this, newState);
        }
    }

    private void stopLive() {
        if (!live) {
            return;
        }
        live = false;
        for (ICameraPlayStateCallback l : playListeners) {
            l.callbackState(this, ICameraPlayStateCallback.PLAY_STATE_STOP, width, height);
        }
    }

    /** The camera's side of each command; null = refused. */
    private static byte[] answer(Device d, int type, byte[] data) {
        switch (type) {
            case HiChipDefines.HI_P2P_GET_DISPLAY_PARAM: {
                HiChipDefines.HI_P2P_S_DISPLAY display = new HiChipDefines.HI_P2P_S_DISPLAY(null);
                display.u32Mirror = d.mirror;
                display.u32Flip = d.flip;
                return display.parseContent();
            }
            case HiChipDefines.HI_P2P_SET_DISPLAY_PARAM: {
                HiChipDefines.HI_P2P_S_DISPLAY display = new HiChipDefines.HI_P2P_S_DISPLAY(data);
                d.mirror = display.u32Mirror;
                d.flip = display.u32Flip;
                break;
            }
            case HiChipDefines.HI_P2P_GET_MD_PARAM: {
                HiChipDefines.HI_P2P_S_MD_PARAM md = new HiChipDefines.HI_P2P_S_MD_PARAM(data);
                md.struArea.u32Enable = d.mdEnable;
                return md.parseContent();
            }
            case HiChipDefines.HI_P2P_SET_MD_PARAM:
                d.mdEnable = new HiChipDefines.HI_P2P_S_MD_PARAM(data).struArea.u32Enable;
                break;
            case HiChipDefines.HI_P2P_GET_ALARM_PARAM:
                return d.alarm.clone();
            case HiChipDefines.HI_P2P_SET_ALARM_PARAM:
                d.alarm = data.clone();
                break;
            case HiChipDefines.HI_P2P_GET_WIFI_LIST:
                return wifiList();
            case HiChipDefines.HI_P2P_SET_WIFI_PARAM:
                d.wifiSsid = text(data, 10, HiChipDefines.SSID_LEN);
                d.wifiKey = text(data, 10 + HiChipDefines.SSID_LEN, HiChipDefines.NAME_LEN);
                break;
            case HiChipDefines.HI_P2P_SET_USER_PARAM: {
                int size = HiChipDefines.HI_P2P_S_AUTH.SIZE;
                String newPwd = text(data, 4 + HiChipDefines.NAME_LEN, HiChipDefines.NAME_LEN);
                String oldPwd = text(data, size + 4 + HiChipDefines.NAME_LEN, HiChipDefines.NAME_LEN);
                if (!oldPwd.equals(d.password)) {
                    return null;
                }
                d.password = newPwd;
                break;
            }
            case HiChipDefines.HI_P2P_SET_TIME_ZONE:
                d.timezone = Packet.byteArrayToInt_Little(data, 4);
                break;
            case HiChipDefines.HI_P2P_SET_PTZ_CTRL:
                d.ptz = Packet.byteArrayToInt_Little(data, 4);
                break;
            case HiChipDefines.HI_P2P_PB_QUERY_START: {
                List<HiChipDefines.HI_P2P_FILE_INFO> files = new ArrayList<HiChipDefines.HI_P2P_FILE_INFO>(d.records);
                ByteBuffer b = ByteBuffer.allocate(4 + files.size() * HiChipDefines.HI_P2P_FILE_INFO.SIZE)
                        .order(ByteOrder.LITTLE_ENDIAN).putInt(files.size());
                for (HiChipDefines.HI_P2P_FILE_INFO file : files) {
                    b.put(file.parseContent());
                }
                return b.array();
            }
            case HiChipDefines.HI_P2P_SET_FORMAT_SD:
                d.records.clear();
                break;
            default: // reboot: done at once
                break;
        }
        return new byte[0];
    }

    private static String text(byte[] data, int from, int len) {
        return Packet.getString(Arrays.copyOfRange(data, from, from + len));
    }

    /** The networks the phone sees, as the camera reports them: count, then per network ssid[32], mode, enc, signal, status. */
    private static byte[] wifiList() {
        Map<String, ScanResult> seen = new LinkedHashMap<String, ScanResult>();
        for (ScanResult r : scanResults()) {
            if (r.SSID != null && r.SSID.length() > 0 && !seen.containsKey(r.SSID)) {
                seen.put(r.SSID, r);
            }
        }
        int size = HiChipDefines.SWifiAp.getTotalSize();
        ByteBuffer b = ByteBuffer.allocate(4 + seen.size() * size).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(seen.size());
        for (ScanResult r : seen.values()) {
            byte[] ssid = r.SSID.getBytes(Charset.forName("UTF-8"));
            byte[] name = new byte[HiChipDefines.SSID_LEN];
            System.arraycopy(ssid, 0, name, 0, Math.min(name.length - 1, ssid.length));
            String caps = r.capabilities == null ? "" : r.capabilities;
            byte enc = (byte) (caps.contains("WPA2") || caps.contains("RSN") || caps.contains("SAE") ? 3
                    : caps.contains("WPA") ? 2 : caps.contains("WEP") ? 1 : 0);
            byte signal = (byte) Math.max(0, Math.min(100, 2 * (r.level + 100)));
            b.put(name).put((byte) 0).put(enc).put(signal).put((byte) 0);
        }
        return b.array();
    }

    private static List<ScanResult> scanResults() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results = wifi.getScanResults();
            if (results != null) {
                return results;
            }
        } catch (Exception e) { // no application yet, or no permission to see scan results
        }
        return Collections.emptyList();
    }
}
