package com.c4x.quickreplyplus;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.c4x.quickreplyplus.activity.main.MainActivity;
import com.c4x.quickreplyplus.activity.permission.PermissionActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import app.main.FinishView;
import app.main.TaskFinisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void showsBothTabsOpensPermissionsAndClosesOnBack() {
        TestHost.bindBall();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Settings", tabs.getTabAt(0).getText().toString());
        assertEquals("About", tabs.getTabAt(1).getText().toString());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPermissionScreenWhenEverythingIsGranted() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Global.putInt(app.getContentResolver(), "enable_freeform_support", 1);
        Settings.Global.putInt(app.getContentResolver(), "force_resizable_activities", 1);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        TestHost.allowWriteSettings(true);
        TestHost.bindBall();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void removeTaskPreferenceChoosesHowToClose() {
        Context app = RuntimeEnvironment.getApplication();
        StringBuilder calls = new StringBuilder();
        FinishView view = new FinishView() {
            public Context getContext() { return app; }
            public void finishAndRemoveTask() { calls.append("remove "); }
            public void finish() { calls.append("finish "); }
        };
        new TaskFinisher(view).close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.sp_k_remove_task), true).commit();
        new TaskFinisher(view).close();
        assertEquals("finish remove ", calls.toString());
    }
}
