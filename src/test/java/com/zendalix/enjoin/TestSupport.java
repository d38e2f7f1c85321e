package com.zendalix.enjoin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/** Runs the app as the device would: the API stand-in on loopback, the main looper idled, started screens opened. */
public final class TestSupport {

    private TestSupport() {
    }

    static {
        // Retrofit picks its platform once, by java.vm.name: as on a device, its callbacks are then posted to the
        // main looper instead of running on OkHttp's threads (where Glide's into() throws, for one).
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new retrofit2.Retrofit.Builder();
        // The real name is restored, so other code sees the JVM it runs on.
        System.setProperty("java.vm.name", vm);
    }

    /** A new default event bus, as a fresh app process has: screens left open by earlier tests stay subscribed to the old one. */
    public static void freshEventBus() {
        try {
            // The private field must keep this name in EventBus, or this throws AssertionError;
            // the next getDefault() then builds a new bus.
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in through the app's own e-mail login path (LoginScreen with the auto sign-in extras, as RegisterScreen opens it). */
    public static void signIn(String email, String password) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.zendalix.enjoin.view.user.LoginScreen.class)
                .putExtra("login_usr", email).putExtra("login_pwd", password);
        Activity login = launch(com.zendalix.enjoin.view.user.LoginScreen.class, intent);
        // The login screen finishing marks the sign-in as done; the assertion then checks that a
        // session was stored.
        waitFor("sign-in", login::isFinishing);
        org.junit.Assert.assertTrue(new app.data.UserPrefs(login).isUserLogin());
    }

    /** Stores a signed-in session the way the login screen stores it, without going through its screen. */
    public static void storeSession(String email, String password) throws java.io.IOException {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Runs the request synchronously on the test thread.
        com.zendalix.enjoin.model.LoginInfoReceive info = app.data.AppHelpers.userApi(context).loginAccount("password", email, password,
                "ANDROID", context.getString(R.string.app_client_secret), app.data.DeviceUtils.getAndroidId(context)).execute().body();
        new app.data.ProfileController(context).saveEmailUser(info);
        app.data.UserPrefs prefs = new app.data.UserPrefs(context);
        prefs.setLoginType("Email");
        // The login screen's order: user data, then login type, then the signed-in mark.
        prefs.markLoggedIn();
    }

    /** The API stand-in, running and back at its starting data. */
    public static ApiServer server() {
        ApiServer server = ApiServer.start();
        // Reset on every call, so each test starts from the same data even when the server was
        // already running.
        server.reset();
        return server;
    }

    /** Idles the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 15 s. The condition is checked after each idle, and the 20 ms sleeps let
        // network threads post their replies.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper and the network settle for a while. */
    public static void settle(long millis) {
        // Always runs the full time, unlike waitFor.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the activity starts another screen, then opens that screen as the device would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("a screen started from " + from.getClass().getSimpleName(), () -> {
            // Each call takes the intent off the queue, so the next follow sees the next screen.
            // Only intents with an explicit component can be followed.
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        });
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees on the screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree. Texts come in depth-first order, empty ones are
        // skipped, and edit fields count too.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
