/*
 * Runs the app's main screen headlessly under Robolectric with native graphics. It optionally
 * types the system property text into the input field and lets queued main-thread work run. It
 * then prints the converted output and the counter text, and renders the whole window into
 * target/screen.png.
 */
package com.solsavel.uwu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: Robolectric, its host here, opens MainActivity from the manifest, types the text
 * given as -Dtext, prints the output and the counter, and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        // visible() attaches the window, so the decor view is laid out and has a nonzero size when
        // drawn below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        String text = System.getProperty("text");
        if (text != null) {
            ((EditText) activity.findViewById(R.id.edtNormal)).setText(text);
        }
        // Runs callbacks posted to the main looper, such as billing answers, before the output is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(((TextView) activity.findViewById(R.id.tviewUwU)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.uwuCounter)).getText());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if target does not exist, the
        // stream constructor throws and no image is written.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
