/*
 * Runs FloatService, TileSwitchService and AutoRunReceiver under Robolectric and checks their
 * effects through shadows: the views in the window manager, the foreground notification, the stop
 * state, started services, the tile state and stored preferences. start builds, creates and starts
 * FloatService with start id 1, and BallTest uses it too; later commands in a test reuse the same
 * controller with new start ids. windowViews lists the views the shadow window manager holds, and
 * startedService pops the next started service's class name or null.
 */
package com.c4x.quickreplyplus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.floatwindow.FloatingBallManager;
import com.c4x.quickreplyplus.broadcast.AutoRunReceiver;
import com.c4x.quickreplyplus.service.FloatService;
import com.c4x.quickreplyplus.service.TileSwitchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.c4x.quickreplyplus.TestHost.awaitBall;
import static com.c4x.quickreplyplus.TestHost.putBoolean;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The floating ball service, the quick-settings tile and the boot start. */
@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void allowOverlays() {
        // Grants the overlay permission in the shadow settings before each test, since the ball's
        // window is an application overlay.
        ShadowSettings.setCanDrawOverlays(true);
    }

    static ServiceController<FloatService> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloatService.class);
        // No flags and start id 1.
        return Robolectric.buildService(FloatService.class, intent).create().startCommand(0, 1);
    }

    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private String startedService() {
        Intent started = shadowOf(app).getNextStartedService();
        // Pops the next started service, so each call sees a different one, and null once none are
        // left.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void enabledStartShowsBallAndNotification_disabledStartRemovesItAndStops() throws Exception {
        putBoolean(R.string.sp_k_enable, true);
        ServiceController<FloatService> controller = start();
        FloatService service = controller.get();
        FloatingBallManager halo = awaitBall(service);

        // The ball's view is the only view in the window manager.
        assertEquals(List.of(halo.haloView), windowViews());
        assertEquals(11, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.app_name),
                shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));

        putBoolean(R.string.sp_k_enable, false);
        // A plain start intent while disabled tears the ball down; idling the main looper lets
        // posted work, such as the manager's remove message, run before the window is checked.
        controller.withIntent(new Intent(app, FloatService.class)).startCommand(0, 2);
        shadowOf(getMainLooper()).idle();

        assertTrue(windowViews().isEmpty());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void reloadExtraRereadsPreferences() throws Exception {
        putBoolean(R.string.sp_k_enable, true);
        putBoolean(R.string.sp_k_attract_edge, false);
        ServiceController<FloatService> controller = start();
        FloatingBallManager halo = awaitBall(controller.get());
        // The round window is twice the size wide: 50 gives 100 here and 60 gives 120 after the
        // reload.
        assertEquals(100, halo.getHaloParams().width); // default size 50
        assertEquals(View.GONE, halo.haloView.getVisibility()); // portrait display

        // Rotation is set to 0 first so the later 1 can only come from the reloaded auto-rotate
        // preference.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // commit writes synchronously, so the reload reads the new values.
        prefs.edit().putFloat(app.getString(R.string.sp_k_size), 60f).putBoolean(app.getString(R.string.sp_k_auto_rotate), true)
                .putBoolean(app.getString(R.string.sp_k_show_portrait), true).commit();
        controller.withIntent(new Intent(app, FloatService.class)
                .putExtra(app.getString(R.string.token_reload_prefs), true)).startCommand(0, 2);
        awaitBall(controller.get());

        assertEquals(60f, halo.haloView.getSize(), 0f);
        assertEquals(120, halo.getHaloParams().width);
        assertEquals(View.VISIBLE, halo.haloView.getVisibility());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
    }

    @Test
    public void tileClickTogglesEnableStartsServiceAndSetsState() {
        TileSwitchService tileService = Robolectric.buildService(TileSwitchService.class).create().get();
        // The tile the service updates on each click.
        Tile tile = tileService.getQsTile();

        tileService.onClick();
        assertTrue(prefs.getBoolean(app.getString(R.string.sp_k_enable), false));
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
        // peek leaves the intent queued, so startedService on the next line still finds this same
        // start.
        assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra(app.getString(R.string.token_tile), false));
        assertEquals(FloatService.class.getName(), startedService());

        // The second click turns enable off and still starts FloatService.
        tileService.onClick();
        assertFalse(prefs.getBoolean(app.getString(R.string.sp_k_enable), true));
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
        assertEquals(FloatService.class.getName(), startedService());
    }

    @Test
    public void bootStartsServiceOnlyWithEnableAndAutoRun() {
        // Each case sets enable and auto-run and sends the boot broadcast; only both true may
        // start FloatService, and startedService pops each start so one case cannot leak into the
        // next.
        for (boolean[] c : new boolean[][]{{true, false}, {false, true}, {true, true}}) {
            putBoolean(R.string.sp_k_enable, c[0]);
            putBoolean(R.string.sp_k_auto_run, c[1]);
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(getMainLooper()).idle();
            assertEquals(c[0] && c[1] ? FloatService.class.getName() : null, startedService());
        }
        // another action, both still on
        new AutoRunReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(startedService());
    }
}
