package com.ali.nooreddine.videodownloader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's part under Robolectric (not a test; run it with -Dtest=AppLauncher): starts
 * MainActivity through the manifest's application, with a shared link (-Dlink=...) or a VIEW
 * address (-Dview=...) when given, brings it to resumed and writes pictures of the window
 * (target/screen.png) and of the intro when it shows (target/intro.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("link") != null) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, System.getProperty("link"));
        } else if (System.getProperty("view") != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("view")));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Shown: " + activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame));
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("Started next: " + (started == null ? "nothing" : started.getComponent()));
        save(activity.getWindow().getDecorView(), "target/screen.png");
        DialogFragment intro = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("introScreen");
        if (intro != null) {
            save(intro.getDialog().getWindow().getDecorView(), "target/intro.png");
        }
    }

    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
