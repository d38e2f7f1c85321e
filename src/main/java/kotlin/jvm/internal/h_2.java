package kotlin.jvm.internal;

import android.content.Context;
import android.util.Patterns;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Input checks of the sign-in and profile screens (the name is the obfuscator's).
 */
public final class h_2 {

    private h_2() {
    }

    /** Play services can be used on this device. */
    public static boolean e(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** Both passwords are the same. */
    public static boolean n(String password, String retyped) {
        return password != null && password.equals(retyped);
    }

    /** A well-formed e-mail address. */
    public static boolean o(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A password of at least 6 characters. */
    public static boolean p(String password) {
        return password != null && password.length() >= 6;
    }
}
