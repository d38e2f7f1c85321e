package app.data;

import android.content.Context;
import android.util.Patterns;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Input checks of the sign-in and profile screens.
 */
public final class InputChecks {

    private InputChecks() {
    }

    /** Play services can be used on this device. */
    public static boolean isPlayServicesAvailable(Context context) {
        // Any other result, including one that only needs an update, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** Both passwords are the same. */
    public static boolean passwordsMatch(String password, String retyped) {
        // A null password never matches, even against null.
        return password != null && password.equals(retyped);
    }

    /** A well-formed e-mail address. */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A password of at least 6 characters. */
    public static boolean isValidPassword(String password) {
        // Counts UTF-16 chars: "12345" fails, "123456" passes.
        return password != null && password.length() >= 6;
    }
}
