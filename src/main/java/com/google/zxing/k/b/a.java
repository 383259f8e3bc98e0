package com.google.zxing.k.b;

public enum a {

  /**
   * Each level keeps its own int, read by a(), unlike declaration order.
   */
  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  private final int l;

  a(int l) {
    this.l = l;
  }

  public int a() {
    return l;
  }

}
