/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): camera audio player.
 * Keeps the playing state only; no AudioTrack is opened.
 */
package hsl.p2pipcam.util;

public class AudioPlayer {
    private final CustomBuffer buffer;
    private volatile boolean playing;

    public AudioPlayer(CustomBuffer buffer) {
        this.buffer = buffer;
    }

    public boolean AudioPlayStart() {
        playing = true;
        return true;
    }

    public void AudioPlayStop() {
        playing = false;
        buffer.ClearAll();
    }

    public boolean isAudioPlaying() {
        return playing;
    }
}
