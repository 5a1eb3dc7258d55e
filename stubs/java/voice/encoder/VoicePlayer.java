// Stand-in for the vendor's sonic-wave Wi-Fi set-up SDK (voice.encoder): plays bytes as tones through
// AudioTrack, a simple FSK: one tone per 4-bit nibble from freqs[0..15]; freqs[16] marks the start,
// freqs[17] the end and freqs[18] stands for "the same nibble again", when the table has them.
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class VoicePlayer {

    private static final int SAMPLE_RATE = 44100;
    private static final int TONE_MS = 50;

    private int[] freqs = new int[0];

    public void setFreqs(int[] freqs) {
        this.freqs = freqs == null ? new int[0] : freqs.clone();
    }

    // plays the data playCount times with muteInterval ms of silence between, off the calling thread
    public void play(byte[] data, final int playCount, final int muteInterval) {
        if (data == null || freqs.length < 16) {
            return;
        }
        final byte[] pcm = toPcm(data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioTrack track = null;
                try {
                    int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096), AudioTrack.MODE_STREAM);
                    track.play();
                    byte[] silence = new byte[2 * SAMPLE_RATE * Math.max(muteInterval, 0) / 1000];
                    for (int i = 0; i < playCount; i++) {
                        if (i > 0) {
                            track.write(silence, 0, silence.length);
                        }
                        track.write(pcm, 0, pcm.length);
                    }
                    track.stop();
                } catch (RuntimeException e) {
                    Log.e("VoicePlayer", "" + e);
                } finally {
                    if (track != null) {
                        track.release();
                    }
                }
            }
        }, "voice-player").start();
    }

    // 16-bit little-endian PCM
    private byte[] toPcm(byte[] data) {
        int[] tones = new int[data.length * 2 + 2];
        int count = 0;
        if (freqs.length > 16) {
            tones[count++] = freqs[16];
        }
        int previous = -1;
        for (byte b : data) {
            for (int nibble : new int[]{(b >> 4) & 0x0F, b & 0x0F}) {
                tones[count++] = (nibble == previous && freqs.length > 18) ? freqs[18] : freqs[nibble];
                previous = (nibble == previous && freqs.length > 18) ? -1 : nibble;
            }
        }
        if (freqs.length > 17) {
            tones[count++] = freqs[17];
        }
        int toneSamples = SAMPLE_RATE * TONE_MS / 1000;
        byte[] pcm = new byte[2 * count * toneSamples];
        for (int t = 0; t < count; t++) {
            for (int i = 0; i < toneSamples; i++) {
                short sample = (short) (Math.sin(2 * Math.PI * tones[t] * i / SAMPLE_RATE) * Short.MAX_VALUE * 0.8);
                pcm[2 * (t * toneSamples + i)] = (byte) sample;
                pcm[2 * (t * toneSamples + i) + 1] = (byte) (sample >> 8);
            }
        }
        return pcm;
    }
}
