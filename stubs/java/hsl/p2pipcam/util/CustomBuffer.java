/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): bounded queue of audio blocks.
 */
package hsl.p2pipcam.util;

import java.util.LinkedList;

public class CustomBuffer {
    private static final int MAX_BLOCKS = 100;
    private final LinkedList<CustomBufferData> blocks = new LinkedList<CustomBufferData>();

    public synchronized boolean addData(CustomBufferData data) {
        if (data == null || blocks.size() >= MAX_BLOCKS) {
            return false;
        }
        blocks.add(data);
        return true;
    }

    /** The oldest block, taken out of the queue, or null when it is empty. */
    public synchronized CustomBufferData RemoveData() {
        return blocks.poll();
    }

    public synchronized void ClearAll() {
        blocks.clear();
    }
}
