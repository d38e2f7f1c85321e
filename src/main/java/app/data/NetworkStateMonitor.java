/*
 * Watches internet-capable cellular and Wi-Fi networks and posts NetworkStateChanged events on the
 * default EventBus. It posts true when a network appears and the active one is connected, and
 * false when one is lost and no connected network remains. startMonitoring and stopMonitoring must
 * be paired, since the platform rejects unregistering a callback that was never registered.
 */
package app.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.zendalix.enjoin.model.NetworkStateChanged;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateMonitor extends ConnectivityManager.NetworkCallback {
  private ConnectivityManager connectivityManager;

  /**
   * Several transport types match a network that has any one of them, so cellular or Wi-Fi with
   * internet capability both qualify.
   */
  final NetworkRequest networkRequest = new NetworkRequest.Builder()
      .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
      .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
      .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
      .build();

  public NetworkStateMonitor(Context context) {
    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  public void startMonitoring() {
    connectivityManager.registerNetworkCallback(networkRequest, this);
  }

  public void stopMonitoring() {
    connectivityManager.unregisterNetworkCallback(this);
  }

  @Override
  public void onAvailable(Network network) {
    super.onAvailable(network);

    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

    if (networkInfo != null && networkInfo.isConnected()) {
      EventBus.getDefault().post(new NetworkStateChanged(true));
    }
  }

  @Override
  public void onLost(Network network) {
    super.onLost(network);

    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

    // Losing one network while another stays active and connected posts nothing.
    if (networkInfo == null || !networkInfo.isConnected()) {
      EventBus.getDefault().post(new NetworkStateChanged(false));
    }
  }
}
