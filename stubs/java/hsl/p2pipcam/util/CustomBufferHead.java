/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): header of one audio block.
 */
package hsl.p2pipcam.util;

public class CustomBufferHead {
    public int length;
    public int startcode;
}
