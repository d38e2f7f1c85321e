// Stand-in for Google Play services' com.google.android.gms.iid.InstanceID: tokens are local strings.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;
import java.io.IOException;

public class InstanceID {
    private static final InstanceID INSTANCE = new InstanceID();

    public static InstanceID getInstance(Context context) { return INSTANCE; }

    /**
     * The token is built locally from the arguments, and extras are ignored.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return "gcm-token-" + authorizedEntity + "-" + scope;
    }
}
