/*
 * Checks the system's restrict-background status for the active metered network.
 */
package app.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

public final class DataSaverUtils {
  public static boolean isDataSaverOn (Context context) {
    // True only on Android N or later, with a non-null context, a metered active network, and a
    // status equal to one of the two values named below. Every other case falls through to false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context != null) {
      ConnectivityManager connectivityManager
          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager.isActiveNetworkMetered()) {
        int status = connectivityManager.getRestrictBackgroundStatus();
        int restrictBackgroundWhitelisted = 2;
        int restrictBackgroundEnabled = 3;
        if (status == restrictBackgroundWhitelisted || status == restrictBackgroundEnabled) {
          return true;
        }
      }
    }
    return false;
  }
}
