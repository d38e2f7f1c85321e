package com.zendalix.enjoin.eventdetail;


import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zendalix.enjoin.TestSupport;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import apistub.ApiServer;
import dialog.LoginPromptDialog;

/** Steps a person takes, shared by the tests of this package. */
final class Steps {

    private Steps() {
    }

    /** Another person's action: a form post to the server as that person (e-mail sign-in), as their own app sends it. */
    static JsonObject postAs(String email, String password, String path, String... form) throws IOException {
        // Signs in with the password grant first, then sends the returned access_token as a Bearer
        // header on the real post.
        JsonObject login = post("/api/Account/Login", null, "grant_type", "password", "username", email, "password", password);
        return post(path, login.get("access_token").getAsString(), form);
    }

    /**
     * The form is read as name, value pairs. An odd count makes the last name read past the array
     * and throw.
     */
    private static JsonObject post(String path, String token, String... form) throws IOException {
        // Every post carries the client id and secret, with or without a token.
        FormBody.Builder body = new FormBody.Builder().add("client_id", ApiServer.CLIENT_ID).add("client_secret", ApiServer.CLIENT_SECRET);
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(ApiServer.BASE + path).post(body.build());
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        // The call runs synchronously on the test thread. The reply must be a JSON object, or the
        // parse fails.
        return new Gson().fromJson(new OkHttpClient().newCall(request.build()).execute().body().string(), JsonObject.class);
    }

    /** What the server holds, from a test view of the stand-in (its Gson types live in another class loader). */
    static JsonElement held(ApiServer server, String view, String id) {
        try {
            // The view names a public ApiServer method that takes the id. An unknown name surfaces
            // as an AssertionError.
            Object held = ApiServer.class.getMethod(view, String.class).invoke(server, id);
            return new Gson().fromJson(held.toString(), JsonElement.class);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Mounted shared storage, as on a device; FileProvider forgets the folders of earlier tests (each has its own). */
    static void storageMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            // FileProvider caches its path setup per authority in this static map. Clearing it
            // makes the next lookup read this test's folders.
            java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The message of the dialog on top, or null. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so isShowing keeps it from being reported.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps a button of the dialog on top (android.R.id.button1 = positive, button2 = negative). */
    static void tapDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        TestSupport.settle(50);
    }

    /** The shown view that reads the text (a choice, a button). */
    static TextView viewWithText(Activity activity, String text) {
        TextView found = find(activity.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no view shows " + text);
        }
        return found;
    }

    /** Taps the text as a finger would: the nearest view that handles clicks gets it. */
    static void tap(Activity activity, String text) {
        View view = viewWithText(activity, text);
        // Climbs from the text to its first clickable ancestor, stopping at the root, whose parent
        // is not a View.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static TextView find(View view, String text) {
        // A hidden view hides its whole subtree. The search is depth first, and the first match in
        // child order wins.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares with any CharSequence, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the screen asks the person to sign in (the app's login prompt); the prompt is then closed. */
    static boolean loginPrompted(FragmentActivity activity) {
        // Settles first, so a prompt shown from a posted call is attached before the fragments are
        // read.
        TestSupport.settle(50);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginPromptDialog) {
                ((LoginPromptDialog) f).dismiss();
                TestSupport.settle(50);
                return true;
            }
        }
        return false;
    }
}
