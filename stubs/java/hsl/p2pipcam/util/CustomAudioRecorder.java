/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): microphone recorder for talk.
 * While recording, reads the microphone (AudioRecord, 8000 Hz mono 16-bit) on its own thread and hands each
 * 40 ms block to the result callback; StopRecord ends the thread, which releases the AudioRecord.
 */
package hsl.p2pipcam.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class CustomAudioRecorder {
    public interface AudioRecordResult {
        void AudioRecordData(byte[] data, int length);
    }

    private static final int BLOCK = 640;
    private final AudioRecordResult result;
    private volatile Thread recorder;

    public CustomAudioRecorder(AudioRecordResult result) {
        this.result = result;
    }

    public void StartRecord() {
        if (recorder != null) {
            return;
        }
        recorder = new Thread(new Runnable() {
            public void run() {
                record();
            }
        }, "CustomAudioRecorder");
        recorder.setDaemon(true);
        recorder.start();
    }

    public void StopRecord() {
        recorder = null;
    }

    private void record() {
        int min = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4 * BLOCK));
        try {
            mic.startRecording();
            byte[] block = new byte[BLOCK];
            while (recorder == Thread.currentThread()) {
                int n = mic.read(block, 0, BLOCK);
                if (n > 0) {
                    result.AudioRecordData(block, n);
                }
            }
            mic.stop();
        } catch (IllegalStateException e) { // no microphone to be had
        } finally {
            mic.release();
        }
    }
}
