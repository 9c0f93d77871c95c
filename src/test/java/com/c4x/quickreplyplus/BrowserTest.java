/*
 * Starts BrowserActivity with and without its extras: given both a title and a url it shows the
 * title on the toolbar and loads the url into the WebView, and with the url missing it shows the
 * parameter-error toast and finishes.
 */
package com.c4x.quickreplyplus;

import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.c4x.quickreplyplus.activity.browser.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Test
    public void showsTheGivenPageUnderItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("title", "Guide").putExtra("url", "https://docs.example/guide.html");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals("Guide", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The WebView shadow records what loadUrl received, so no network is used.
        assertEquals("https://docs.example/guide.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingExtraToastsAndFinishes() {
        // Only the title is given and the url extra is absent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("title", "Guide");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // Finishing is already true right after setup.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.toast_param_err), ShadowToast.getTextOfLatestToast());
    }
}
