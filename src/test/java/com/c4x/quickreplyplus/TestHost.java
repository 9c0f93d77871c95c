package com.c4x.quickreplyplus;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import androidx.preference.PreferenceManager;

import com.c4x.quickreplyplus.service.FloatService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does for the tests and Robolectric leaves out.
 */
final class TestHost {

    static void allowWriteSettings(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Creates FloatService and hands its binder to bindService, as Android does. */
    static FloatService bindBall() {
        Context app = RuntimeEnvironment.getApplication();
        FloatService service = Robolectric.buildService(FloatService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(new ComponentName(app, FloatService.class), service.onBind(null));
        return service;
    }

    /** The bound service started with enable on and overlays allowed. */
    static FloatService startBall() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.sp_k_enable), true).commit();
        FloatService service = bindBall();
        service.onStartCommand(new Intent(app, FloatService.class), 0, 1);
        return service;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
