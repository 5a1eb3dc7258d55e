package com.google.digits;

import java.util.Arrays;

/**
 * Number conversion functions are defined here.
 *
 */
public final class DigitTable {
  private static final byte[] DIGIT_VALUES = new byte[128];
  static {
    // Minus one marks every code that is neither a digit nor a letter.
    Arrays.fill(DIGIT_VALUES, (byte) -1);
    // Initialize the ASCII digits
    for (int i = 0; i <= 9; i++) {
      DIGIT_VALUES['0' + i] = (byte) i;
    }
    // Initialize the ASCII uppercase and lowercase English letters.
    for (int i = 0; i < 26; i++) {
      byte letterValue = (byte) (i + 10);
      DIGIT_VALUES['A' + i] = letterValue;
      // Case is ignored: 'a' and 'A' both give 10, and 'z' and 'Z' give 35.
      DIGIT_VALUES['a' + i] = letterValue;
    }
  }

  /**
   * Convert a long to an integer, bounding any values to the
   * min/max integer value.
   */
  public static int toIntClamped(long value) {
    if (value > Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    } else if (value < Integer.MIN_VALUE) {
      return Integer.MIN_VALUE;
    } else {
      // The value is within int range here, so the cast keeps it exactly.
      return (int) value;
    }
  }
}
