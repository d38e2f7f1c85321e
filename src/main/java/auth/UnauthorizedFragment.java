package auth;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zendalix.enjoin.controller.UserAuthenticate;

/**
 * Headless fragment that ErrorUtils adds when the server answers 401: the sign-in is no longer
 * accepted, so the app starts over at the launcher, which signs the stored account in again or
 * shows the welcome screen.
 */
public class UnauthorizedFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(requireContext(), UserAuthenticate.class);
        // CLEAR_TASK with NEW_TASK removes every screen of the task, so back cannot reach a screen
        // tied to the rejected sign-in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
