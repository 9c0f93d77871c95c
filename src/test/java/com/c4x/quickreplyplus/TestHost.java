/*
 * Supplies the Android behaviour that Robolectric leaves out for FloatService tests. It grants or
 * denies the write-settings app-op, wires the service's binder into bindService, stores boolean
 * preferences and drives the main looper until the floating ball is attached. startBall chains
 * these steps: it allows overlays, turns the enable preference on, binds the service, calls
 * onStartCommand and then waits in awaitBall.
 */
package com.c4x.quickreplyplus;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import androidx.preference.PreferenceManager;

import com.c4x.quickreplyplus.service.FloatService;

import app.floatwindow.FloatingBallManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does for the tests and Robolectric leaves out.
 */
final class TestHost {

    static void allowWriteSettings(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        // Denial is written as MODE_ERRORED, not a default mode, for this process's uid and the
        // app's package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Creates FloatService and hands its binder to bindService, as Android does. */
    static FloatService bindBall() {
        Context app = RuntimeEnvironment.getApplication();
        // create() runs onCreate only, so onStartCommand is left for the caller, and onBind(null)
        // yields the binder without any intent.
        FloatService service = Robolectric.buildService(FloatService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(new ComponentName(app, FloatService.class), service.onBind(null));
        return service;
    }

    /** The bound service started with enable on and overlays allowed, its ball on the screen. */
    static FloatService startBall() throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(true);
        putBoolean(R.string.sp_k_enable, true);
        FloatService service = bindBall();
        // Registering the binder in bindBall comes first, so it is already in place when the start
        // command runs.
        service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), FloatService.class), 0, 1);
        awaitBall(service);
        return service;
    }

    static void putBoolean(int key, boolean value) {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value can be read as soon as this returns.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), value).commit();
    }

    /** Waits for NotifyRunnable's message 1 and the attach, then lets animations finish. */
    static FloatingBallManager awaitBall(FloatService service) throws InterruptedException {
        FloatingBallManager halo = service.getHalo();
        long end = System.currentTimeMillis() + 5000;
        // Each pass sleeps 10 ms of real time and advances the main looper by 20 ms, so both
        // background work and posted main-thread messages make progress until the five-second
        // deadline.
        while ((halo.getViewPending() || !halo.haloView.isAttachedToWindow()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The extra second of looper time lets animations finish, and the asserts then fail the
        // test if the deadline passed with the view still pending or detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(halo.getViewPending());
        assertTrue(halo.haloView.isAttachedToWindow());
        return halo;
    }

    static void idle() {
        // This runs the main-looper tasks that are already due.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
