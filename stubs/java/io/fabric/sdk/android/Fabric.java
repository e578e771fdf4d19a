// Stand-in for Fabric (no registry reached here serves it): notes the kits it starts in the Android log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
  public static void with(Context context, Object... kits) {
    Log.i("Fabric", "Started " + kits.length + " kit(s) for " + context.getPackageName());
  }
}
