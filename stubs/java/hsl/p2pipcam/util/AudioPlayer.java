/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): camera audio player.
 * While playing, takes the buffer's blocks on its own thread and writes them to an AudioTrack
 * (8000 Hz mono 16-bit); AudioPlayStop ends the thread, which releases the AudioTrack.
 */
package hsl.p2pipcam.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
    private final CustomBuffer buffer;
    private volatile Thread player;

    public AudioPlayer(CustomBuffer buffer) {
        this.buffer = buffer;
    }

    public boolean AudioPlayStart() {
        if (player != null) {
            return true;
        }
        player = new Thread(new Runnable() {
            public void run() {
                play();
            }
        }, "AudioPlayer");
        player.setDaemon(true);
        player.start();
        return true;
    }

    public void AudioPlayStop() {
        player = null;
        buffer.ClearAll();
    }

    public boolean isAudioPlaying() {
        return player != null;
    }

    private void play() {
        int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 2560), AudioTrack.MODE_STREAM);
        try {
            track.play();
            while (player == Thread.currentThread()) {
                CustomBufferData block = buffer.RemoveData();
                if (block != null) {
                    track.write(block.data, 0, block.head.length);
                } else {
                    Thread.sleep(10);
                }
            }
            track.stop();
        } catch (IllegalStateException | InterruptedException e) { // no audio output to be had
        } finally {
            track.release();
        }
    }
}
