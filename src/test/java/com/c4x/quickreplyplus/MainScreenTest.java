/*
 * Tests MainActivity with TaskShadow installed, so back presses can be told apart as finish or
 * finishAndRemoveTask. Each test prepares the ball service through TestHost before building the
 * activity. The tests then check the tab titles, whether PermissionActivity is launched, and how
 * back ends the activity.
 */
package com.c4x.quickreplyplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.c4x.quickreplyplus.activity.main.MainActivity;
import com.c4x.quickreplyplus.activity.permission.PermissionActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.TaskShadow.class)
public class MainScreenTest {

    @Test
    public void showsBothTabsOpensPermissionsAndClosesOnBack() {
        TestHost.bindBall();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Settings", tabs.getTabAt(0).getText().toString());
        assertEquals("About", tabs.getTabAt(1).getText().toString());
        // With the default shadow settings, setup() starts PermissionActivity as the first
        // activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());

        // With the remove-task preference left at its default, back only finishes and does not
        // remove the task.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(((TaskShadow) Shadow.extract(activity)).removedTask);
    }

    @Test
    public void noPermissionScreenWhenEverythingIsGranted() {
        Context app = RuntimeEnvironment.getApplication();
        // Grants each condition in turn: overlay drawing, the two global freeform and resizable
        // settings, ignoring battery optimisation and writing settings.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Global.putInt(app.getContentResolver(), "enable_freeform_support", 1);
        Settings.Global.putInt(app.getContentResolver(), "force_resizable_activities", 1);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        TestHost.allowWriteSettings(true);
        TestHost.bindBall();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With all of them granted, nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Robolectric's ShadowActivity finishes on finishAndRemoveTask without telling it apart: this one records it. */
    @Implements(Activity.class)
    public static class TaskShadow extends ShadowActivity {
        /**
         * Set when the activity calls finishAndRemoveTask; stays false on a plain finish.
         */
        boolean removedTask;

        @Implementation
        protected void finishAndRemoveTask() {
            removedTask = true;
            // The real shadow behaviour still runs, so isFinishing() reports true as well.
            super.finishAndRemoveTask();
        }
    }

    @Test
    public void backRemovesTheTaskWhenThePreferenceIsOn() {
        // The preference is written before the activity is built, so it is read at setup.
        TestHost.putBoolean(R.string.sp_k_remove_task, true);
        TestHost.bindBall();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(((TaskShadow) Shadow.extract(activity)).removedTask);
    }
}
