/*
 * Tests RotationFragment, the first fragment of MainActivity, against the live ball. open(running)
 * starts or only binds the ball service through TestHost, then builds the activity and returns the
 * service's FloatingBallManager. Each test acts on a preference and checks three results: the
 * stored SharedPreferences value, the summary and the halo's state. seek() clicks a preference,
 * sets the progress of its dialog's seek bar and presses the given button.
 */
package com.c4x.quickreplyplus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.SeekBar;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.c4x.quickreplyplus.activity.icon_config.IconConfigActivity;
import com.c4x.quickreplyplus.activity.main.MainActivity;
import com.c4x.quickreplyplus.preference.color_preference.ColorPreference;
import com.c4x.quickreplyplus.service.FloatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import app.floatwindow.FloatingBallManager;
import app.model.UserPkgName;
import app.overlay.settings.RotationFragment;
import app.ui.color.dialog.ColorPickerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences, which the tests read the stored values from.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private MainActivity activity;
    private RotationFragment fragment;

    private FloatingBallManager open(boolean running) throws InterruptedException {
        FloatService service = running ? TestHost.startBall() : TestHost.bindBall();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cast fails unless the first fragment is a RotationFragment.
        fragment = (RotationFragment) activity.getSupportFragmentManager().getFragments().get(0);
        TestHost.idle();
        return service.getHalo();
    }

    private <T extends Preference> T pref(int key) {
        return fragment.findPreference(app.getString(key));
    }

    /**
     * The dialog must have a seekBar view and the given button id; the dialog is returned so its
     * state can be checked after the press.
     */
    private Dialog seek(int key, int progress, int button) {
        pref(key).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(progress);
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void seekDialogsStoreTheirValueShowItAndReachTheBall() throws Exception {
        FloatingBallManager halo = open(true);
        assertEquals(fragment.getString(R.string.sp_t_enable), ((SwitchPreference) pref(R.string.sp_k_enable)).getTitle());
        assertTrue(pref(R.string.sp_k_auto_run).isEnabled());
        // Progress 10 is stored as 0.5, shown as "0.5" and applied to the halo.
        seek(R.string.sp_k_opacity, 10, R.id.btnPositive);
        assertEquals(0.5f, prefs.getFloat(app.getString(R.string.sp_k_opacity), 0), 0);
        assertEquals("0.5", pref(R.string.sp_k_opacity).getSummary());
        assertEquals(0.5f, halo.haloView.getOpacity(), 0);
        // The negative button closes the dialog and leaves the stored 0.5 alone.
        Dialog cancelled = seek(R.string.sp_k_opacity, 4, R.id.btnNegative);
        assertFalse(cancelled.isShowing());
        assertEquals(0.5f, prefs.getFloat(app.getString(R.string.sp_k_opacity), 0), 0);

        seek(R.string.sp_k_size, 60, R.id.btnPositive);
        assertEquals("60.0", pref(R.string.sp_k_size).getSummary());
        assertEquals(60f, halo.haloView.getSize(), 0);
        // Size 60 gives window params 120 high.
        assertEquals(120, halo.getHaloParams().height);
        seek(R.string.sp_k_icon_scale, 7, R.id.btnPositive);
        // The other seek rows map progress 7 to 35%, 6 to a 1.5x spread speed and 12 to an edge
        // touch rate of 0.6.
        assertEquals("35%", pref(R.string.sp_k_icon_scale).getSummary());
        seek(R.string.sp_k_spread_speed, 6, R.id.btnPositive);
        assertEquals(String.format("%.2fx", 1.5f), pref(R.string.sp_k_spread_speed).getSummary());
        assertEquals(1.5f, halo.haloView.getSpreadSpeed(), 0);
        seek(R.string.sp_k_edge_touch_rate, 12, R.id.btnPositive);
        assertEquals(0.6f, prefs.getFloat(app.getString(R.string.sp_k_edge_touch_rate), 0), 0);
    }

    @Test
    public void switchesReachTheBall() throws Exception {
        FloatingBallManager halo = open(true);
        pref(R.string.sp_k_show_portrait).performClick();
        assertTrue(halo.getShowPortrait());
        assertEquals(android.view.View.VISIBLE, halo.haloView.getVisibility());
        pref(R.string.sp_k_hide_multi_instance).performClick();
        assertTrue(halo.getHideMultiInstance() && halo.haloView.getHideMultiInstance());
        // Attract-edge is on at first: one click turns it off, a second turns it on and leaves the
        // halo collapsed.
        pref(R.string.sp_k_attract_edge).performClick();
        assertFalse(halo.getAttractEdge());
        pref(R.string.sp_k_attract_edge).performClick();
        assertTrue(halo.getAttractEdge());
        assertTrue(halo.haloView.collapsed);
    }

    @Test
    public void colourPickerStoresThePickedColour() throws Exception {
        FloatingBallManager halo = open(true);
        // at this width the library's rows keep their icon space: the colour row's title lines up with them
        int[] colour = new int[2], opacity = new int[2];
        ((ColorPreference) pref(R.string.sp_k_halo_color)).textView.getLocationInWindow(colour);
        RecyclerView list = fragment.getListView();
        // The opacity row's adapter position comes from the preference adapter, and that row's
        // title gives the reference x.
        int row = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(pref(R.string.sp_k_opacity));
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(android.R.id.title).getLocationInWindow(opacity);
        assertEquals(opacity[0], colour[0]);
        pref(R.string.sp_k_halo_color).performClick();
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // The colour is set on the picker directly; only the positive button stores it and sends
        // it to the halo.
        dialog.colorPicker.setSelectedColor(Color.RED);
        dialog.positiveButton.performClick();
        assertEquals(Color.RED, prefs.getInt(app.getString(R.string.sp_k_halo_color), 0));
        assertEquals(Color.RED, halo.haloView.getHaloColor());
    }

    @Test
    public void enableWithoutOverlayPermissionOpensItsScreenAndStaysOff() throws Exception {
        // The service is only bound, so auto-run stays disabled; overlay permission is withdrawn
        // only after setup.
        open(false);
        ShadowSettings.setCanDrawOverlays(false);
        SwitchPreference enable = pref(R.string.sp_k_enable);
        assertFalse(pref(R.string.sp_k_auto_run).isEnabled());
        // The switch stays off and the overlay permission screen is started instead.
        enable.performClick();
        assertFalse(enable.isChecked());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void autoRotateWithoutWriteSettingsAsksAndHighlightsItsRow() throws Exception {
        open(false);
        TestHost.allowWriteSettings(false);
        SwitchPreference autoRotate = pref(R.string.sp_k_auto_rotate);
        autoRotate.performClick();
        assertFalse(autoRotate.isChecked());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_msg_write_settings), shadowOf(dialog).getMessage().toString());
        // Half a second lets the posted scroll and highlight run; the row at layout position 14
        // then has the highlight colour as its background.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ColorDrawable background = (ColorDrawable) fragment.getListView().findViewHolderForLayoutPosition(14).itemView.getBackground();
        assertEquals(app.getColor(R.color.color_highlight), background.getColor());
    }

    @Test
    public void scrollToAutoRotateBeforeTheListExistsLeavesItForLater() {
        // The activity is only created and the fragment added without a container, so the call
        // finds nothing to highlight.
        MainActivity created = Robolectric.buildActivity(MainActivity.class).create().get();
        RotationFragment early = new RotationFragment();
        created.getSupportFragmentManager().beginTransaction().add(early, null).commitNow();
        early.scrollToRotationSetting();
        assertEquals(null, early.highlightedView);
    }

    @Test
    public void configureIconsOpensThePickerAndItsAnswerReachesTheBall() throws Exception {
        FloatingBallManager halo = open(true);
        pref(R.string.sp_k_config_icon).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IconConfigActivity.class.getName(), request.intent.getComponent().getClassName());
        Bundle bundle = new Bundle();
        bundle.putParcelableArray("config", new UserPkgName[]{new UserPkgName("com.example.one", 0)});
        // Result code 2 with a one-app config bundle produces two click areas on the halo, and the
        // app is at index 1.
        shadowOf(activity).receiveResult(request.intent, 2, new Intent().putExtra("config", bundle));
        assertEquals(2, halo.haloView.clickAreas.size());
        assertEquals("com.example.one", halo.haloView.clickAreas.get(1).packageName);
    }
}
