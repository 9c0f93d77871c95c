/*
 * Drives the about screen of MainActivity under Robolectric by clicking, long-pressing and tapping
 * views inside AboutFragment's view, then checks the intents, dialogs, toasts and stored
 * preferences that result. setUp builds the activity and finds the fragment's root view, which
 * every test uses. The helpers click a button and return the next started activity, tap the logo a
 * number of times and return the latest dialog, or search a view tree for its first EditText.
 */
package com.c4x.quickreplyplus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.c4x.quickreplyplus.activity.browser.BrowserActivity;
import com.c4x.quickreplyplus.activity.main.MainActivity;
import com.c4x.quickreplyplus.service.FloatService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.about.AboutFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private View root;

    @Before
    public void setUp() {
        TestHost.bindBall();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining this started activity keeps it from being returned by the first click in a
        // test.
        shadowOf(activity).getNextStartedActivity(); // the permission screen
        // If no AboutFragment is attached, root stays null and every findViewById on it fails.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AboutFragment) root = ((AboutFragment) f).getView();
        }
    }

    private Intent click(int id) {
        root.findViewById(id).performClick();
        TestHost.idle();
        // Returns null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Dialog tapLogo(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) root.findViewById(R.id.app_logo).performClick();
        // the timer fires two seconds after the last tap
        Thread.sleep(2600);
        TestHost.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first, in child order: returns the first EditText found, or null when the tree holds
     * none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void versionNameGainsTheVersionCodeOnLongPress() {
        TextView version = root.findViewById(R.id.version_name);
        assertEquals("1.0", version.getText().toString());
        version.performLongClick();
        // The long press appends the version code, so "1.0" becomes "1.01".
        assertEquals("1.01", version.getText().toString());
    }

    @Test
    public void fiveTapsOnTheLogoOpenTheCommandDialogWhichStoresPreferences() throws Exception {
        // Four taps and a pause show no dialog at all; five taps and a pause show one.
        assertNull(tapLogo(4));
        AlertDialog dialog = (AlertDialog) tapLogo(5);
        assertTrue(dialog.isShowing());
        EditText line = editText(dialog.getWindow().getDecorView());
        // Each line is key:type=value; i stores an int, b a boolean, c a hex int (ff gives 255), f
        // a float and s a string.
        String[] commands = {"k1:i=5", "k2:b=true", "k3:c=ff", "k4:f=1.5", "k5:s=x"};
        for (String command : commands) {
            line.setText(command);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(app.getString(R.string.toast_successful), ShadowToast.getTextOfLatestToast());
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(5, prefs.getInt("k1", 0));
        assertTrue(prefs.getBoolean("k2", false));
        assertEquals(0xff, prefs.getInt("k3", 0));
        assertEquals(1.5f, prefs.getFloat("k4", 0), 0);
        assertEquals("x", prefs.getString("k5", null));

        // A line with no type part is rejected with the failure toast; releasing Enter on the
        // field submits it like the positive button.
        line.setText("k6=5");
        line.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(app.getString(R.string.toast_failed), ShadowToast.getTextOfLatestToast());

        // Earlier started services are cleared so the next one read is the one the neutral button
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatService.class.getName(), reload.getComponent().getClassName());
        assertTrue(reload.getBooleanExtra(app.getString(R.string.token_reload_prefs), false));
    }

    @Test
    public void buttonsOpenTheirPagesMailAndLog() throws Exception {
        Intent guide = click(R.id.btnGuide);
        assertEquals(BrowserActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(app.getString(R.string.text_guide), guide.getStringExtra("title"));
        assertTrue(guide.getStringExtra("url").startsWith("https://"));

        Intent report = click(R.id.btnReport);
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        assertEquals("mailto", report.getData().getScheme());
        // The subject is the app name, the version code and the report text run together.
        assertEquals(app.getString(R.string.app_name) + "1" + app.getString(R.string.text_report), report.getStringExtra(Intent.EXTRA_SUBJECT));

        assertTrue(click(R.id.btnUpdate).getDataString().endsWith(app.getPackageName()));
        // A long press on donate starts a VIEW intent, unlike the short click tried at the end.
        root.findViewById(R.id.btnDonate).performLongClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        click(R.id.btnUpdateLog);
        Dialog log = ShadowDialog.getLatestDialog();
        // The update-log dialog shows the raw resource decoded as UTF-8, unchanged.
        try (InputStream in = app.getResources().openRawResource(R.raw.update_log)) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(text, ((TextView) log.findViewById(android.R.id.message)).getText().toString());
        }

        // With activity checking on, starting an intent that no activity resolves fails, so the
        // donate click falls back to its failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.btnDonate);
        assertEquals(app.getString(R.string.text_open_alipay_fail), ShadowToast.getTextOfLatestToast());
    }
}
