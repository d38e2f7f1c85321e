/*
 * Shows a sign-in prompt whose title and subtitle come from the fragment arguments, with tappable
 * links to the user agreement and privacy policy and four buttons that each start a login or
 * registration activity for a result, passing the caller's source string along. Results come back
 * through onActivityResult, keyed by the request code each button used; on RESULT_OK the host
 * activity is finished, and for login, Facebook and Google the returned intent is started first.
 * The settings menu appears only when the arguments hold a true has_setting flag.
 */
package app.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.view.core.SettingScreen;
import com.zendalix.enjoin.view.user.FacebookLogin;
import com.zendalix.enjoin.view.user.GoogleLogin;
import com.zendalix.enjoin.view.user.LoginScreen;
import com.zendalix.enjoin.view.user.RegisterScreen;

import util.MenuTinter;

public class NeedLoginFragment extends Fragment {


    /**
     * Packs source, title and subtitle under the keys that onViewCreated reads back, so the keys
     * in both places must stay in step. It never puts has_setting, so a fragment built only
     * through this factory shows no options menu.
     */
    public static NeedLoginFragment newInstance(String source, String title, String subtitle) {

        NeedLoginFragment fragment = new NeedLoginFragment();

        Bundle args = new Bundle();
        args.putString("source", source);
        args.putString("title", title);
        args.putString("subtitle", subtitle);

        fragment.setArguments(args);

        return fragment;

    }

    // request codes: 1001 login, 1002 register, 1003 Facebook, 1004 Google
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each code matches the one its button hands to startActivityForResult; an unknown code or
        // a result other than RESULT_OK leaves this screen open.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // The intent returned by the login screen is launched as the next screen, then the
                // host is finished so back navigation does not land on this prompt again.
                startActivity(data);
                getActivity().finish();
            }
        }else if (requestCode == 1002){
            if (resultCode == Activity.RESULT_OK) {
                // Registration only finishes the host; no returned intent is started.
                getActivity().finish();
            }
        }else if (requestCode==1003){
            if (resultCode == Activity.RESULT_OK) {
                startActivity(data);
                getActivity().finish();
            }
        }else if (requestCode==1004){
            if (resultCode == Activity.RESULT_OK) {
                startActivity(data);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.need_login_menu, menu);

        // Tinting needs a live activity for the color lookup, so it runs only while the fragment
        // is attached.
        if (isAdded()) {
            MenuTinter.tint(getActivity(), menu, ContextCompat.getColor(getActivity(), R.color.accent_color));
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_need_login, container, false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Opens settings, yet the method still returns the superclass result rather than
            // reporting the item as consumed.
            case R.id.action_need_login_setting:
                Intent i = new Intent(getActivity(), SettingScreen.class);
                startActivity(i);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // getArguments() is read without a null check, which holds when the fragment comes from
        // newInstance.
        Bundle arg = getArguments();

        // source has no default and may be null; it is forwarded as is to every screen launched
        // below.
        final String source = arg.getString("source");
        String title = arg.getString("title", "");
        String subtitle = arg.getString("subtitle", "");

        TextView titleText = (TextView) v.findViewById(R.id.need_login_title);
        titleText.setText(title);
        TextView subtitleText = (TextView) v.findViewById(R.id.need_login_subtitle);
        subtitleText.setText(subtitle);

        TextView userAgreement = (TextView) v.findViewById(R.id.register_user_agreement);

        userAgreement.setClickable(true);
        userAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // The link target is app_url joined directly to app_agreement with no separator added, so
        // the two string resources must form a full URL together; LinkMovementMethod set above
        // makes the anchor respond to taps.
        String text = "<a href='" + getResources().getString(R.string.app_url) + getResources().getString(R.string.app_agreement) + "'>" + "" + getResources().getString(R.string.caption_user_agreement) + " </a>";
        // The two-argument Html.fromHtml is used from API 24 on, the one-argument one below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            userAgreement.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            userAgreement.setText(Html.fromHtml(text));
        }


        TextView privacyPolicy = (TextView) v.findViewById(R.id.register_privacy_policy);

        privacyPolicy.setClickable(true);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        String privacy = "<a href='" + getResources().getString(R.string.app_url) + getResources().getString(R.string.app_privacy) + "'>" + "" + getResources().getString(R.string.caption_privacy_policy) + " </a>";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            privacyPolicy.setText(Html.fromHtml(privacy, Html.FROM_HTML_MODE_LEGACY));
        } else {
            privacyPolicy.setText(Html.fromHtml(privacy));
        }


        Button googleLoginButton = (Button) v.findViewById(R.id.need_login_google_register_button);
        Button facebookLoginButton = (Button) v.findViewById(R.id.need_login_facebook_register_button);
        Button registerButton = (Button) v.findViewById(R.id.need_login_register_button);
        Button haveAccountButton = (Button) v.findViewById(R.id.need_login_have_account_button);

        //underline the button text
        haveAccountButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), GoogleLogin.class);
                i.putExtra("source", source);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity
                // forward and clears the activities above it, instead of stacking a second copy.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 1004 sends the result to the Google branch of onActivityResult; the
                // other buttons use 1003, 1002 and 1001 in the same way.
                startActivityForResult(i, 1004);
            }
        });

        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), FacebookLogin.class);
                i.putExtra("source", source);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, 1003);
            }
        });


        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), RegisterScreen.class);
                i.putExtra("source", source);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, 1002);
            }
        });

        haveAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoginScreen.class);
                i.putExtra("source", source);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, 1001);
            }
        });


        // When has_setting is missing it defaults to false, so onCreateOptionsMenu is never called
        // and the settings item stays hidden.
        boolean hasMenu = arg.getBoolean("has_setting", false);
        setHasOptionsMenu(hasMenu);
    }
}
