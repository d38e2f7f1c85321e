package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.controller.UserAuthenticate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;


/**
 * The app's start under Robolectric (its host here), with the API stand-in running: launches the launcher
 * activity as the device would, follows the screens it opens, then prints the screen showing, its texts,
 * and saves a picture to target/start-screen.png. Not a test (surefire does not pick it up by itself):
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.login=EMAIL:PASSWORD]
 * With start.login, that account signs in first, so the start finds a stored session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        // The default "" means no account signs in first.
        String login = System.getProperty("start.login", "");
        if (login.contains(":")) {
            // Split at the first colon only, so the password may itself contain colons.
            TestSupport.storeSession(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), UserAuthenticate.class.getName());
        Activity screen = Robolectric.buildActivity(UserAuthenticate.class, launcher).setup().get();
        // Each screen gets settle(1500) before the check. The loop stops at the first screen that
        // started nothing else.
        while (true) {
            TestSupport.settle(1500);
            if (shadowOf(screen).peekNextStartedActivity() == null) {
                break;
            }
            screen = TestSupport.follow(screen);
        }
        System.out.println("SCREEN: " + screen.getClass().getName());
        for (String text : TestSupport.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        // At least 1 by 1, since createBitmap throws for a zero width or height, as with a window
        // that was never laid out.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PICTURE: " + file.getAbsolutePath());
    }

}
