package com.google.zxing.k.b;

public enum ErrorCorrectionLevel {

  /**
   * Each level keeps its own int, read by getBits(), unlike declaration order.
   */
  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  private final int bits;

  ErrorCorrectionLevel(int bits) {
    this.bits = bits;
  }

  public int getBits() {
    return bits;
  }

}
