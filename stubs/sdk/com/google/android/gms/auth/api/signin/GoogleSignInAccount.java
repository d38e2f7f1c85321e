// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount (the local account).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    /** e-mail, given name, family name, photo URL, server auth code (as carried in the sign-in intent). */
    final String[] f;

    GoogleSignInAccount(String[] fields) { f = fields; }

    public String getEmail() { return f[0]; }
    public String getGivenName() { return f[1]; }
    public String getFamilyName() { return f[2]; }
    public Uri getPhotoUrl() { return f[3] == null ? null : Uri.parse(f[3]); }
    public String getServerAuthCode() { return f[4]; }
}
