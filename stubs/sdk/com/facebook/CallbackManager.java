// Stand-in for the Facebook SDK's com.facebook.CallbackManager: hands the login activity result to LoginManager,
// which calls the registered FacebookCallback.
package com.facebook;

import android.content.Intent;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() { return new Impl(); }
    }

    /** The SDK's CallbackManagerImpl: holds the login callback LoginManager.registerCallback gave it. */
    final class Impl implements CallbackManager {
        public FacebookCallback<LoginResult> login;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return requestCode == LoginManager.REQUEST_CODE && LoginManager.getInstance().onActivityResult(resultCode, data, login);
        }
    }
}
