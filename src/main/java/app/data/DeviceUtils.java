/*
 * Reads the device's ANDROID_ID from secure settings; AuthInterceptor sends it as device_id.
 */
package app.data;

import android.content.Context;
import android.provider.Settings;

public final class DeviceUtils {
  public static String getAndroidId(Context context) {
      return Settings.Secure.getString(context.getContentResolver(), "android_id");
  }
}
