// Stand-in for Crashlytics (no registry reached here serves it): writes what it is given to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
  public static void logException(Throwable throwable) {
    Log.e("Crashlytics", "Non-fatal exception", throwable);
  }

  public static void log(int priority, String tag, String msg) {
    Log.println(priority, String.valueOf(tag), msg);
  }
}
