/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): one audio block.
 */
package hsl.p2pipcam.util;

public class CustomBufferData {
    public CustomBufferHead head;
    public byte[] data;
}
