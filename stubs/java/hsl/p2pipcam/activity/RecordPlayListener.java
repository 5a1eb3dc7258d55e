/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): SD-card record playback position callback.
 */
package hsl.p2pipcam.activity;

public interface RecordPlayListener {
    /** position: percent of the file played, 0..100 (100 = end reached). */
    void callBack_RecordPlayPos(long userid, int position);
}
