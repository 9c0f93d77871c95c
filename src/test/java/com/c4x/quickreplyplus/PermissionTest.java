/*
 * Tests PermissionActivity's list of five permission rows, the actions its rows start and its
 * bottom button. open() builds and idles the activity. row() and text() read laid-out holders by
 * adapter position. tap() clicks a row, idles 100 ms and returns the next started activity, or
 * null when the click only opens a dialog.
 */
package com.c4x.quickreplyplus;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.c4x.quickreplyplus.activity.browser.BrowserActivity;
import com.c4x.quickreplyplus.activity.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class PermissionTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private PermissionActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        TestHost.idle();
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.permissionListView);
        // Throws NullPointerException if the position has no laid-out holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private Intent tap(int position) {
        row(position).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheFivePermissionsAndTheDeniedRowsRunTheirActions() {
        Settings.Global.putInt(app.getContentResolver(), "enable_freeform_support", 1);
        // Only freeform support is granted here, so rows 0 to 3 show denied and row 4 shows
        // granted.
        TestHost.allowWriteSettings(false);
        open();
        // denied entries first in name order, then the granted ones
        int[] titles = {R.string.text_msg_overlay_permission, R.string.text_title_force_resizable,
                R.string.dialog_tit_battery_opt, R.string.text_title_write_settings, R.string.text_title_freeform_windows};
        for (int i = 0; i < 5; i++) {
            assertEquals(app.getString(titles[i]), text(i, R.id.tvTitle));
            assertEquals(app.getString(i < 4 ? R.string.text_denied : R.string.text_granted), text(i, R.id.tvStatus));
        }
        Intent overlay = tap(0);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay screen is opened for this package through a package: data URI.
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, tap(3).getAction());

        // The battery row opens a dialog first; the request screen starts only after its positive
        // button.
        tap(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void freeformDialogOffersRootAndGuide() {
        open();
        tap(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button opens BrowserActivity with the guide title as its title extra.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestHost.idle();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(app.getString(R.string.text_guide), guide.getStringExtra("title"));

        tap(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // no root here: both settings stay off
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = result.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.dialog_msg_freeform_failed) + "(-3)", message.getText().toString());
    }

    @Test
    public void buttonEntersOrForcesTheAppAndBackIsIgnored() {
        open();
        // Back is swallowed: the screen does not finish while it is the front screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Button go = activity.findViewById(R.id.buttonGo);
        // With permissions missing, the button forces entry, shows a toast and finishes.
        assertEquals(app.getString(R.string.btn_force_enter_app), go.getText().toString());
        go.performClick();
        assertEquals(app.getString(R.string.text_ying_QAQ), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        Settings.Global.putInt(app.getContentResolver(), "enable_freeform_support", 1);
        Settings.Global.putInt(app.getContentResolver(), "force_resizable_activities", 1);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Cleared so that the shown-toast count below covers only the second open.
        ShadowToast.reset();
        open();
        go = activity.findViewById(R.id.buttonGo);
        // Once the checks pass, the button text changes and it finishes without a toast.
        assertEquals(app.getString(R.string.btn_enter_app), go.getText().toString());
        go.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
