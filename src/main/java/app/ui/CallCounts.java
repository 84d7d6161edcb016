package app.ui;

/** Holder for three integer values. */
public final class CallCounts {
  /**
   * Meaning of each value is set by the code that creates it.
   */
  public final int first;
  public final int second;
  public final int third;

  public CallCounts(int first, int second, int third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }
}
