/*
 * Binds FloatService into the shadow application so MainActivity's bind receives the service's
 * binder. It then draws the decor view three times, idling between passes, prints every visible
 * non-empty text depth first and writes the bitmap as a PNG.
 */
package com.c4x.quickreplyplus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.ComponentName;

import com.c4x.quickreplyplus.activity.main.MainActivity;
import com.c4x.quickreplyplus.service.FloatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: Robolectric stands for Android, creating CrashApplication and then MainActivity.
 * Prints the texts on the screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // the host's part of binding: it creates the service and hands its binder to the settings
        FloatService service = Robolectric.buildService(FloatService.class).create().get();
        // Any bindService to FloatService's component now receives the binder from this service
        // instance.
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(new ComponentName(service, FloatService.class), service.onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized after setup(), when the decor view has its laid-out width and
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Each pass runs queued main-looper work and then redraws, so the final image includes
        // work posted by earlier passes.
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idle();
            root.draw(new Canvas(bitmap));
        }
        print(root);
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    private static void print(View view) {
        // A hidden view cuts off its whole subtree, even children that are visible themselves.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
