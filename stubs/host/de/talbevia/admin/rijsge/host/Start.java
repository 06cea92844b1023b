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
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.backend.Backend;

/**
 * Host stand-in: does the device's part of starting the app. Robolectric runs the manifest's Application and
 * launcher activity (with the optional module uuid as the intent extra "moduleUuid", and -DnewsitemUuid as the
 * push's extra "newsitemUuid"), the screen is let settle,
 * then a screenshot is saved and the texts on screen are printed. Run through the README's start command.
 * Meanwhile the backend stand-in runs on the port of the app's server_url; -Dnavigation=dashboard serves the
 * dashboard config.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = startBackend(System.getProperty("navigation", "tabs"));
        MainActivity activity = launch(System.getProperty("moduleUuid", ""));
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
        backend.stop();
    }

    /** Starts the backend stand-in on the port of the app's server_url, serving the given navigation style. */
    public static Backend startBackend(String navigation) throws IOException {
        Backend backend = new Backend(URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        backend.setNavigationStyle(navigation);
        backend.start();
        return backend;
    }

    /** Launches the manifest's launcher activity as the device would, with the optional module uuid extra. */
    public static MainActivity launch(String moduleUuid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (!moduleUuid.isEmpty()) {
            intent.putExtra("moduleUuid", moduleUuid);
        }
        if (!System.getProperty("newsitemUuid", "").isEmpty()) {
            intent.putExtra("newsitemUuid", System.getProperty("newsitemUuid"));
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the main looper, letting background loads come back, until the texts stay the same for a second. */
    public static void settle(View root) throws InterruptedException {
        List<String> last = null;
        int stable = 0;
        for (int i = 0; i < 150 && stable < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            stillScrollbars(root);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            List<String> now = texts(root, new ArrayList<>());
            stable = now.equals(last) && i > 4 ? stable + 1 : 0;
            last = now;
        }
    }

    /** Scrollbars off, as the host draws no animations: under Robolectric a fading scrollbar redraws without end. */
    static void stillScrollbars(View view) {
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                stillScrollbars(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static List<String> texts(View view, List<String> into) {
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
