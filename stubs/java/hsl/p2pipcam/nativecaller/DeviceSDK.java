/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): the device wrapper over NativeCaller
 * (createDevice = CreateInstance, openDevice = Start, setDeviceParam = SetParam, startPlayStream = StartStream),
 * plus SD-card record search and playback. Positions go to BridgeService.CallBack_RecordPlayPos in percent.
 */
package hsl.p2pipcam.nativecaller;

import hsl.p2pipcam.activity.BridgeService;
import hsl.p2pipcam.activity.MyRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DeviceSDK {

    public static int initialize(String key) {
        return 1;
    }

    public static long createDevice(String user, String pwd, String host, int port, String did, int netType) {
        return NativeCaller.CreateInstance(user, pwd, host, port, did, netType);
    }

    public static int openDevice(long id) {
        return NativeCaller.Start(id);
    }

    public static void setRender(long id, MyRender render) {
        synchronized (NativeCaller.class) {
            NativeCaller.Instance in = NativeCaller.instance(id);
            if (in != null) {
                in.render = render;
            }
        }
    }

    public static int startPlayStream(long id, int stream, int substream) {
        return NativeCaller.StartStream(id, stream, substream);
    }

    public static int setDeviceParam(long id, int type, String json) {
        return NativeCaller.SetParam(id, type, json);
    }

    public static int getDeviceParam(long id, int type) {
        return NativeCaller.GetParam(id, type);
    }

    public static int SendTalkData(long id, byte[] data, int length) {
        synchronized (NativeCaller.class) {
            NativeCaller.Instance in = NativeCaller.online(id);
            if (in == null || !in.camera.talk) {
                return 0;
            }
            in.camera.talkBytes += length;
            return 1;
        }
    }

    /** Answers one BridgeService.CallBack_RecordFileList per recording started within the given days. */
    public static int getRecordVideo(final long id, int bY, int bM, int bD, int eY, int eM, int eD) {
        String begin = String.format(Locale.US, "%04d-%02d-%02d", bY, bM, bD);
        String end = String.format(Locale.US, "%04d-%02d-%02d", eY, eM, eD);
        final List<NativeCaller.Record> found = new ArrayList<NativeCaller.Record>();
        synchronized (NativeCaller.class) {
            NativeCaller.Instance in = NativeCaller.online(id);
            if (in == null) {
                return 0;
            }
            for (NativeCaller.Record r : in.camera.records) {
                String day = r.startTime.length() >= 10 ? r.startTime.substring(0, 10) : r.startTime;
                if (day.compareTo(begin) >= 0 && day.compareTo(end) <= 0) {
                    found.add(r);
                }
            }
        }
        NativeCaller.device.execute(new Runnable() {
            public void run() {
                for (NativeCaller.Record r : found) {
                    BridgeService.CallBack_RecordFileList(id, found.size(), r.fileName, r.startTime, r.size);
                }
            }
        });
        return 1;
    }

    public static void setRecordRender(long id, MyRender render) {
        synchronized (NativeCaller.class) {
            NativeCaller.Instance in = NativeCaller.instance(id);
            if (in != null) {
                in.recordRender = render;
            }
        }
    }

    /** Plays a recording from position (percent): a blank frame to the record render, then 10 % every 100 ms. */
    public static int startPlayRecord(final long id, String fileName, int position) {
        synchronized (NativeCaller.class) {
            final NativeCaller.Instance in = NativeCaller.online(id);
            if (in == null || fileName == null) {
                return 0;
            }
            stopRecord(in);
            in.camera.playingRecord = fileName;
            in.camera.recordPos = Math.max(0, Math.min(100, position));
            in.camera.recordPaused = false;
            NativeCaller.sendFrame(in.recordRender);
            in.recordTicker = NativeCaller.device.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    int pos;
                    synchronized (NativeCaller.class) {
                        if (in.camera.recordPaused || in.camera.playingRecord == null) {
                            return;
                        }
                        pos = Math.min(100, in.camera.recordPos + 10);
                        in.camera.recordPos = pos;
                        if (pos == 100) {
                            stopRecord(in);
                        }
                    }
                    BridgeService.CallBack_RecordPlayPos(id, pos);
                }
            }, 100, 100, TimeUnit.MILLISECONDS);
            return 1;
        }
    }

    /** pause true holds the playback, false resumes it. */
    public static int pausePlayRecord(long id, boolean pause) {
        synchronized (NativeCaller.class) {
            NativeCaller.Instance in = NativeCaller.instance(id);
            if (in == null || in.camera.playingRecord == null) {
                return 0;
            }
            in.camera.recordPaused = pause;
            return 1;
        }
    }

    /** Seeks to position (percent) and reports it. */
    public static int playRecordPos(final long id, int position) {
        final int pos = Math.max(0, Math.min(100, position));
        synchronized (NativeCaller.class) {
            NativeCaller.Instance in = NativeCaller.instance(id);
            if (in == null || in.camera.playingRecord == null) {
                return 0;
            }
            in.camera.recordPos = pos;
        }
        NativeCaller.device.execute(new Runnable() {
            public void run() {
                BridgeService.CallBack_RecordPlayPos(id, pos);
            }
        });
        return 1;
    }

    public static int stopPlayRecord(long id) {
        synchronized (NativeCaller.class) {
            NativeCaller.Instance in = NativeCaller.instance(id);
            if (in == null) {
                return 0;
            }
            stopRecord(in);
            return 1;
        }
    }

    static void stopRecord(NativeCaller.Instance in) {
        if (in.recordTicker != null) {
            in.recordTicker.cancel(false);
            in.recordTicker = null;
        }
        in.camera.playingRecord = null;
    }
}
