/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): microphone recorder for talk.
 * Keeps the recording state only; no AudioRecord is opened, so no data reaches the result callback.
 */
package hsl.p2pipcam.util;

public class CustomAudioRecorder {
    public interface AudioRecordResult {
        void AudioRecordData(byte[] data, int length);
    }

    private final AudioRecordResult result;
    private volatile boolean recording;

    public CustomAudioRecorder(AudioRecordResult result) {
        this.result = result;
    }

    public void StartRecord() {
        recording = true;
    }

    public void StopRecord() {
        recording = false;
    }
}
