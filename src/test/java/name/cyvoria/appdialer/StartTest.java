/*
 * Starts the app through its launcher intent on a world set up by TestWorld, optionally with a
 * chosen keyboard, and checks that the dialer view and the keys for that keyboard exist. Each key
 * named in the keys property is checked on the dialer and clicked in order. It then prints the
 * keyboard setting and either the result labels or the message text. Finally it draws the whole
 * window into a bitmap and writes it as a PNG under target.
 */
package name.cyvoria.appdialer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import name.cyvoria.appdialer.settings.Settings;

/**
 * The start: `mvn test -Dtest=StartTest [-Dkeyboard=numpad] [-Dkeys=6,2,7]` launches the app as
 * Android does, types the keys through the dialer's key views, prints what the dialer shows and
 * writes target/appdialer.png. Run plainly, it is the test that the app starts with its keys.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsFromTheLauncherAndShowsTheDialerWithItsKeys() throws Exception {
        // An empty property means no keyboard is chosen, so the app keeps whatever keyboard its
        // first start stored.
        String keyboard = System.getProperty("keyboard", "");
        if (keyboard.isEmpty()) {
            TestWorld.setUp();
        } else {
            TestWorld.setUp(keyboard);
        }
        AppDialer activity = TestWorld.startDialer().get();
        View dialer = activity.findViewById(R.id.dialer);
        assertNotNull(dialer);
        // Splits on runs of spaces or commas, so "6, 2 7" gives 6, 2 and 7; an unset property
        // gives one empty string, which the loop skips.
        String[] keys = System.getProperty("keys", "").split("[ ,]+");
        for (String key : keys) {
            if (!key.isEmpty()) {
                assertNotNull("no key " + key + " on the dialer", dialer.findViewWithTag(key));
                TestWorld.press(activity, key);
            }
        }
        // The keyboard shown must match the request: only the numpad value expects a "2" key, and
        // any other value, including none, expects a "Q" key.
        assertNotNull(dialer.findViewWithTag(keyboard.equals(Settings.KEYBOARD_NUMPAD) ? "2" : "Q"));

        List<String> labels = TestWorld.resultLabels(activity);
        TextView message = (TextView) activity.findViewById(R.id.message);
        System.out.println("Keyboard: " + Settings.getKeyboard(activity));
        // The message text is printed only when no results are listed and the message view exists;
        // otherwise the label list is printed, even if it is empty.
        System.out.println("Dialer shows: " + (labels.isEmpty() && message != null ? message.getText() : labels));
        assertTrue(!labels.isEmpty() || message != null);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and drawing real pixels into it relies
        // on the native graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/appdialer.png");
        // Creates target on the first run so the stream can open; an existing directory is left as
        // it is.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + png.getAbsolutePath());
    }
}
