/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): the native layer. No network: cameras live in a
 * static registry keyed by device id (password, JSON params, SD-card records). Answers go to BridgeService's
 * callbacks from one background "device" thread, as the native SDK calls back from its own thread.
 * Test-facing hook: camera(devID) returns the camera's state (password, params, records, lastPtz, audio/talk/stream).
 */
package hsl.p2pipcam.nativecaller;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import hsl.p2pipcam.activity.BridgeService;
import hsl.p2pipcam.activity.MyRender;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class NativeCaller {
    private static final int STATUS_PWD_ERROR = 1;
    private static final int STATUS_ONLINE = 0x64;

    /** One SD-card recording: startTime as "yyyy-MM-dd HH:mm:ss". */
    public static class Record {
        public final String fileName;
        public final String startTime;
        public final int size;

        public Record(String fileName, String startTime, int size) {
            this.fileName = fileName;
            this.startTime = startTime;
            this.size = size;
        }
    }

    /** What a camera holds; a camera never initialised has the empty password. */
    public static class Camera {
        public volatile String password = "";
        /** last JSON set per SetParam type */
        public final Map<Integer, String> params = new HashMap<Integer, String>();
        public final List<Record> records = new ArrayList<Record>();
        public volatile int lastPtz = -1;
        public volatile boolean stream, audio, talk;
        public volatile int talkBytes;
        public volatile String playingRecord;
        public volatile int recordPos;
        public volatile boolean recordPaused;
        final JSONObject camParams = new JSONObject();

        Camera() {
            try {
                camParams.put("flip", 0);
            } catch (Exception e) {
                // never: the key is not null
            }
        }
    }

    static class Instance {
        final String devID;
        final String pwd;
        final Camera camera;
        boolean online;
        MyRender render;
        MyRender recordRender;
        ScheduledFuture<?> recordTicker;

        Instance(String devID, String pwd, Camera camera) {
            this.devID = devID;
            this.pwd = pwd;
            this.camera = camera;
        }
    }

    private static final Map<String, Camera> cameras = new HashMap<String, Camera>();
    private static final Map<Long, Instance> instances = new HashMap<Long, Instance>();
    private static long nextHandle = 1000;

    static final ScheduledExecutorService device = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HSL-device");
            t.setDaemon(true);
            return t;
        }
    });

    /** The camera registered under devID (created with the empty password if unknown). */
    public static synchronized Camera camera(String devID) {
        Camera c = cameras.get(devID);
        if (c == null) {
            c = new Camera();
            cameras.put(devID, c);
        }
        return c;
    }

    static synchronized Instance instance(long id) {
        return instances.get(id);
    }

    static synchronized Instance online(long id) {
        Instance in = instances.get(id);
        return in != null && in.online ? in : null;
    }

    public static synchronized long CreateInstance(String user, String pwd, String host, int port, String did, int netType) {
        if (did == null || did.length() == 0) {
            return 0;
        }
        long id = nextHandle++;
        instances.put(id, new Instance(did, pwd == null ? "" : pwd, camera(did)));
        return id;
    }

    /** Connects; the status (0x64 online or 1 wrong password) follows through BridgeService.CallBack_Event. */
    public static synchronized int Start(final long id) {
        final Instance in = instances.get(id);
        if (in == null) {
            return 0;
        }
        final int status = in.pwd.equals(in.camera.password) ? STATUS_ONLINE : STATUS_PWD_ERROR;
        in.online = status == STATUS_ONLINE;
        // a short delay, so that the caller has stored the handle before the status arrives
        device.schedule(new Runnable() {
            public void run() {
                BridgeService.CallBack_Event(id, status);
            }
        }, 50, TimeUnit.MILLISECONDS);
        return 1;
    }

    public static synchronized int Stop(long id) {
        Instance in = instances.get(id);
        if (in == null) {
            return 0;
        }
        in.online = false;
        in.camera.stream = false;
        in.camera.audio = false;
        in.camera.talk = false;
        DeviceSDK.stopRecord(in);
        return 1;
    }

    public static synchronized int DestroyInstance(long id) {
        Stop(id);
        return instances.remove(id) != null ? 1 : 0;
    }

    /** Starts the stream; a blank 320x240 frame is handed to the render set with DeviceSDK.setRender. */
    public static synchronized int StartStream(long id, int stream, int substream) {
        Instance in = online(id);
        if (in == null) {
            return 0;
        }
        in.camera.stream = true;
        sendFrame(in.render);
        return 1;
    }

    static void sendFrame(final MyRender render) {
        if (render == null) {
            return;
        }
        device.execute(new Runnable() {
            public void run() {
                int w = 320;
                int h = 240;
                byte[] yuv = new byte[w * h * 3 / 2];
                java.util.Arrays.fill(yuv, w * h, yuv.length, (byte) 128); // black
                render.writeSample(yuv, w, h);
            }
        });
    }

    public static synchronized int StopStream(long id) {
        Instance in = instance(id);
        if (in == null) {
            return 0;
        }
        in.camera.stream = false;
        return 1;
    }

    /** Listening on: one block of silence (8 kHz 16-bit mono, 40 ms) reaches PlayListener.callBackAudioData. */
    public static synchronized int StartAudio(final long id, int type) {
        Instance in = online(id);
        if (in == null) {
            return 0;
        }
        in.camera.audio = true;
        device.execute(new Runnable() {
            public void run() {
                BridgeService.CallBack_AudioData(id, new byte[640], 640);
            }
        });
        return 1;
    }

    public static synchronized int StopAudio(long id) {
        Instance in = instance(id);
        if (in == null) {
            return 0;
        }
        in.camera.audio = false;
        return 1;
    }

    public static synchronized int StartTalk(long id) {
        Instance in = online(id);
        if (in == null) {
            return 0;
        }
        in.camera.talk = true;
        return 1;
    }

    public static synchronized int StopTalk(long id) {
        Instance in = instance(id);
        if (in == null) {
            return 0;
        }
        in.camera.talk = false;
        return 1;
    }

    /** cmd: 0 up, 1 up-stop, 2 down, 3 down-stop, 4 left, 5 left-stop, 6 right, 7 right-stop. */
    public static synchronized int PtzControl(long id, int cmd) {
        Instance in = online(id);
        if (in == null) {
            return 0;
        }
        in.camera.lastPtz = cmd;
        return 1;
    }

    /** Stores the JSON and answers BridgeService.CallBack_SetParam(id, type, 0 = ok). */
    public static synchronized int SetParam(final long id, final int type, String json) {
        Instance in = online(id);
        if (in == null) {
            return 0;
        }
        Camera c = in.camera;
        c.params.put(type, json);
        try {
            JSONObject o = json == null || json.length() == 0 ? new JSONObject() : new JSONObject(json);
            if (type == 8194) {
                for (int i = 1; i <= 3; i++) {
                    if ("admin".equals(o.optString("user" + i)) && o.has("pwd" + i)) {
                        c.password = o.getString("pwd" + i);
                    }
                }
            } else if (type == 8230) {
                int p = o.optInt("param", -1);
                String key = p == 5 ? "flip" : p == 6 ? "framerate" : p == 13 ? "resolution" : null;
                if (key != null) {
                    c.camParams.put(key, o.optInt("value"));
                }
            } else if (type == 8228) {
                c.records.clear();
            }
        } catch (Exception e) {
            // not JSON: kept as given
        }
        device.execute(new Runnable() {
            public void run() {
                BridgeService.CallBack_SetParam(id, type, 0);
            }
        });
        return 1;
    }

    /** Answers BridgeService.CallBack_GetParam(id, type, json) with what the camera holds. */
    static synchronized int GetParam(final long id, final int type) {
        Instance in = online(id);
        if (in == null) {
            return 0;
        }
        Camera c = in.camera;
        String answer;
        if (type == 8212) {
            answer = wifiList().toString();
        } else if (type == 8229) {
            answer = c.camParams.toString();
        } else if (type == 9985) {
            JSONObject status = new JSONObject();
            try {
                status.put("id", in.devID);
                status.put("alias", aliasOf(c));
            } catch (Exception e) {
                // never: keys are not null
            }
            answer = status.toString();
        } else if (type == 8216 && !c.params.containsKey(8215)) {
            answer = "{\"motion_armed\":0,\"motion_sensitivity\":5}";
        } else {
            // a GET type answers what its SET type stored: wifi, datetime, alarm, record schedule
            int set = type == 8211 ? 8210 : type == 8214 ? 8213 : type == 8216 ? 8215 : type == 8225 ? 8226 : type;
            answer = c.params.containsKey(set) ? c.params.get(set) : "{}";
        }
        final String json = answer;
        device.execute(new Runnable() {
            public void run() {
                BridgeService.CallBack_GetParam(id, type, json);
            }
        });
        return 1;
    }

    private static String aliasOf(Camera c) {
        try {
            return new JSONObject(c.params.get(9986)).optString("alias");
        } catch (Exception e) {
            return "";
        }
    }

    /** The networks the phone sees, as HSL lists them: ssid, security (0 open, 1 WEP, 2 WPA, 4 WPA2), channel. */
    private static JSONArray wifiList() {
        JSONArray list = new JSONArray();
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results = wm.getScanResults();
            for (int i = 0; results != null && i < results.size(); i++) {
                ScanResult r = results.get(i);
                String caps = r.capabilities == null ? "" : r.capabilities;
                int security = caps.contains("WEP") ? 1 : caps.contains("WPA2") || caps.contains("RSN") ? 4
                        : caps.contains("WPA") ? 2 : 0;
                int channel = r.frequency >= 5000 ? (r.frequency - 5000) / 5 : (r.frequency - 2407) / 5;
                JSONObject o = new JSONObject();
                o.put("ssid", r.SSID);
                o.put("security", security);
                o.put("channel", channel);
                o.put("mode", 0);
                o.put("dbm0", r.level);
                list.put(o);
            }
        } catch (Exception e) {
            // no context, no permission or no Wi-Fi: an empty list
        }
        return list;
    }

    /** I420 (Y plane, then U, then V) to RGB565, two bytes a pixel, low byte first. */
    public static int YUV420ToRGB565(byte[] yuv, byte[] rgb, int width, int height) {
        int frame = width * height;
        if (yuv == null || rgb == null || yuv.length < frame * 3 / 2 || rgb.length < frame * 2) {
            return 0;
        }
        int cw = width / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (y / 2) * cw + x / 2;
                int yy = (yuv[y * width + x] & 0xff) - 16;
                int u = (yuv[frame + c] & 0xff) - 128;
                int v = (yuv[frame + frame / 4 + c] & 0xff) - 128;
                int r = clamp((298 * yy + 409 * v + 128) >> 8);
                int g = clamp((298 * yy - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * yy + 516 * u + 128) >> 8);
                int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int o = (y * width + x) * 2;
                rgb[o] = (byte) pixel;
                rgb[o + 1] = (byte) (pixel >> 8);
            }
        }
        return 1;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
