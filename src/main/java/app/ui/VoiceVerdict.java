package app.ui;

/** A voice check's verdict, the number of scored windows and how many of them scored as spoof. */
public final class VoiceVerdict {
  public final int verdict;
  public final int windowCount;
  public final int spoofWindows;

  public VoiceVerdict(int verdict, int windowCount, int spoofWindows) {
    this.verdict = verdict;
    this.windowCount = windowCount;
    this.spoofWindows = spoofWindows;
  }
}
