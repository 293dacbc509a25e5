package de.zallarex.video.tv.cast.browser.lg;

public class Properties extends MainActivity {

  // Holder for a global flag
  public static abstract class Flags {
    /**
     * Shared static flag. It is false until set.
     */
    static boolean enabled;
  }
}
