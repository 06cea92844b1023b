package de.talbevia.admin.rijsge.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.talbevia.admin.rijsge.activity.MainActivity;

/**
 * Host stand-in: does the device's part of starting the app. Robolectric runs the manifest's Application and
 * launcher activity (with the optional module uuid as the intent extra "moduleUuid"), the screen is let settle,
 * then a screenshot is saved and the texts on screen are printed. Run through the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String moduleUuid = System.getProperty("moduleUuid", "");
        if (!moduleUuid.isEmpty()) {
            intent.putExtra("moduleUuid", moduleUuid);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View decor = activity.getWindow().getDecorView();
        settle(decor);

        String path = System.getProperty("screenshot", "target/screenshot.png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
        System.out.println("Texts on screen:");
        for (String text : texts(decor, new ArrayList<>())) {
            System.out.println("  " + text);
        }
    }

    /** Runs the main looper, letting background loads come back, until the texts stay the same for a second. */
    static void settle(View root) throws InterruptedException {
        List<String> last = null;
        int stable = 0;
        for (int i = 0; i < 150 && stable < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            List<String> now = texts(root, new ArrayList<>());
            stable = now.equals(last) && i > 20 ? stable + 1 : 0;
            last = now;
        }
    }

    static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), into);
            }
        }
        return into;
    }
}
