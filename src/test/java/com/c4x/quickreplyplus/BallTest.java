/*
 * Checks the floating ball under Robolectric by sending touch events to its view: spreading it,
 * launching an app from its grid, dropping an app whose launch fails, and dragging and snapping
 * the overlay window. setUp allows overlays, turns the ball on, lets it show in portrait and
 * registers a launcher activity for the first saved package only. startBall starts FloatService
 * through FloatServiceTest and waits for its FloatingBallManager. touch idles the main looper for
 * a second after each event, so posted work and animations settle before the next assertion.
 */
package com.c4x.quickreplyplus;

import android.app.ActivityOptions;
import android.app.Application;
import android.app.WindowConfiguration;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.core.ui.widget.spread.SpreadLauncherView;
import app.core.util.ConfigReader;
import app.floatwindow.FloatingBallManager;
import com.c4x.quickreplyplus.service.FloatService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static java.util.stream.Collectors.toList;
import static com.c4x.quickreplyplus.TestHost.awaitBall;
import static com.c4x.quickreplyplus.TestHost.putBoolean;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The ball on the screen, driven by touch events. */
@RunWith(RobolectricTestRunner.class)
public class BallTest {
    private static final String QQ = "com.tencent.mobileqq";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<FloatService> controller;
    /**
     * Launcher component registered in setUp; the launch test expects it as the started intent's
     * component.
     */
    private final ComponentName qqMain = new ComponentName(QQ, QQ + ".MainActivity");

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        putBoolean(R.string.sp_k_enable, true);
        putBoolean(R.string.sp_k_show_portrait, true);
        // the first saved app is installed with a launcher activity; the others are not
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qqMain);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qqMain, filter);
    }

    private FloatingBallManager startBall() throws Exception {
        controller = FloatServiceTest.start();
        return awaitBall(controller.get());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time 0 and the current event time; the last argument is the meta state.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // One second of looper time lets snap and spread animations finish before anything is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void tapSpreadsBallAndIconTapLaunchesAppInFreeformBounds() throws Exception {
        FloatingBallManager halo = startBall();
        assertTrue(halo.haloView.collapsed); // attract edge is on by default: the ball waits at its edge

        // A tap at (20, 50) lands on the collapsed ball and spreads it, and the window then widens
        // to the spread width.
        tap(halo.haloView, 20, 50);
        assertTrue(halo.haloView.isSpread());
        assertFalse(halo.haloView.collapsed);
        assertEquals((int) halo.haloView.getSpreadWidth(), halo.getHaloParams().width);

        // 2 x 2 grid of 100 px cells 35 px apart: the own ring, QQ / WeChat, TIM
        tap(halo.haloView, 150, 50);
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(qqMain, started.intent.getComponent());
        assertTrue((started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((started.intent.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0); // saved as multi-instance
        ActivityOptions options = ActivityOptions.fromBundle(started.options);
        assertEquals(WindowConfiguration.WINDOWING_MODE_FREEFORM, options.getLaunchWindowingMode());
        // portrait 320 x 470 display: the short side wide (ratio 1.0), 1.2 x (320 - status bar) high
        Resources res = app.getResources();
        // The status bar height comes from the platform's dimension resource, so the expected
        // bounds follow the test device.
        int bar = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        // For example, a 24 px bar would give a bottom of (320 - 24) x 1.2 = 355.2, truncated to
        // 355.
        assertEquals(new Rect(0, bar, 320, (int) ((320 - bar) * 1.2f)), options.getLaunchBounds());
        // Launching folds the grid again.
        assertFalse(halo.haloView.isSpread());
    }

    @Test
    public void spreadGridDrawsEachAppOnceInItsCell() throws Exception {
        FloatingBallManager halo = startBall();
        tap(halo.haloView, 20, 50);
        // With size 50 and 35 px spacing this pitch is 135, so dividing a translation by it gives
        // the column or row index.
        float cell = halo.haloView.getSize() * 2 + halo.haloView.getIconSpace();
        List<String> cells = new ArrayList<>();
        // Only translate calls are summed; the recorded position is the running total, and save
        // and restore are not tracked.
        halo.haloView.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            float x, y;

            @Override
            public void translate(float dx, float dy) {
                x += dx;
                y += dy;
                super.translate(dx, dy);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                // Each drawn bitmap records its cell as column,row from the running translation.
                cells.add((int) (x / cell) + "," + (int) (y / cell));
                super.drawBitmap(bitmap, src, dst, paint);
            }
        });
        // the own ring, QQ / WeChat, TIM
        assertEquals(List.of("1,0", "0,1", "1,1"), cells);

        // a speed given before any app is added takes no negative duration
        new SpreadLauncherView(app).setSpreadSpeed(2f);
    }

    @Test
    public void failedLaunchDropsAppFromViewAndDatabase() throws Exception {
        FloatingBallManager halo = startBall();
        tap(halo.haloView, 20, 50);
        assertTrue(halo.haloView.isSpread());

        tap(halo.haloView, 50, 185); // WeChat, not installed: no launch intent
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        // The failed package is gone both from the view's click areas, which also keep this app's
        // own entry first, and from the stored list.
        assertEquals(List.of(app.getPackageName(), QQ, "com.tencent.tim"), halo.haloView.clickAreas.stream().map(i -> i.packageName).collect(toList()));
        assertEquals(List.of(QQ, "com.tencent.tim"),
                new ConfigReader(app).loadEntries().stream().map(n -> n.pkgName).collect(toList()));
        assertFalse(halo.haloView.isSpread());
    }

    @Test
    public void dragMovesWindowAndWithAttractEdgeSnapsToNearestEdge() throws Exception {
        // With attract edge off the ball stays round, so the drag's deltas can be read straight
        // from the window position.
        putBoolean(R.string.sp_k_attract_edge, false);
        FloatingBallManager halo = startBall();
        View ball = halo.haloView;
        // the attach put it at the left edge, round (attract edge off)
        int x0 = halo.getHaloParams().x, y0 = halo.getHaloParams().y;

        touch(ball, MotionEvent.ACTION_DOWN, 50, 50);
        touch(ball, MotionEvent.ACTION_MOVE, 90, 50);
        touch(ball, MotionEvent.ACTION_MOVE, 110, 80);
        touch(ball, MotionEvent.ACTION_UP, 110, 80);
        // The net move is the last point minus the down point: 110 - 50 = 60 across and 80 - 50 =
        // 30 down.
        assertEquals(x0 + 60, halo.getHaloParams().x);
        assertEquals(y0 + 30, halo.getHaloParams().y);
        assertFalse(halo.haloView.collapsed);

        // attract edge turned on and the service told to reload its preferences
        putBoolean(R.string.sp_k_attract_edge, true);
        // A further start command with a new start id and the reload extra, the same extra the
        // command dialog's reload button sends, makes the running service reread its preferences.
        controller.withIntent(new Intent(app, FloatService.class)
                .putExtra(app.getString(R.string.token_reload_prefs), true)).startCommand(0, 2);
        awaitBall(controller.get());

        touch(ball, MotionEvent.ACTION_DOWN, 50, 50);
        // After this drag the ball's center is nearer the right edge than any other, so the snap
        // picks side 2.
        touch(ball, MotionEvent.ACTION_MOVE, 250, 50); // towards the right edge
        touch(ball, MotionEvent.ACTION_UP, 250, 50);
        assertEquals(2, halo.haloView.getAttractOrientation()); // right
        assertTrue(halo.haloView.collapsed);
        // moveTo clamps the requested x of 320 to 320 minus the narrowed window width, and
        // snapping right keeps the y the first drag gave.
        assertTrue(halo.getHaloParams().width < halo.haloView.getUnSpreadWidth());
        assertEquals(320, halo.getHaloParams().x + halo.getHaloParams().width);
        assertEquals(y0 + 30, halo.getHaloParams().y);
    }
}
