// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: an auto-managed client is
// connected at once; no service behind it.
package com.google.android.gms.common.api;

import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.ConnectionResult;
import java.util.HashMap;
import java.util.Map;

/**
 * enableAutoManage ignores its activity and listener, so the client counts as connected once built
 * and never reports a failure, unlike the library, which connects and disconnects with the
 * activity's lifecycle.
 */
public class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private boolean connected;

    GoogleApiClient(Builder b) {
        context = b.context;
        apis = b.apis;
        connected = b.autoManage;
    }

    public Context getContext() { return context; }
    /** The options given to addApi for this API (stand-in accessor for the sign-in stand-ins). */
    public Object getApiOptions(Api<?> api) { return apis.get(api); }

    public void connect() { connected = true; }
    public void disconnect() { connected = false; }
    public boolean isConnected() { return connected; }
    public boolean isConnecting() { return false; }
    public void stopAutoManage(FragmentActivity activity) { disconnect(); }

    public static final class Builder {
        final Context context;
        final Map<Api<?>, Object> apis = new HashMap<>();
        boolean autoManage;

        public Builder(Context context) { this.context = context; }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener l) {
            autoManage = true;
            return this;
        }

        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }
}
