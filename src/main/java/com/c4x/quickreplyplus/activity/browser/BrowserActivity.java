/*
 * Shows a web page in a WebView under a toolbar, taking the toolbar title and the page address
 * from the launching intent's "title" and "url" extras. If either extra is missing, it shows an
 * error toast and closes. A WebChromeClient drives the progress bar while the page loads, and the
 * toolbar home button closes the screen. Every view lookup goes through findCachedView, which
 * keeps findViewById results per id in viewCache.
 */
package com.c4x.quickreplyplus.activity.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.c4x.quickreplyplus.R;

import java.util.HashMap;

public final class BrowserActivity extends AppCompatActivity {

    public HashMap viewCache;

    @Override
    public void onCreate(Bundle bundle) {
        String title;
        String url;

        super.onCreate(bundle);
        this.setContentView(R.layout.activity_browser);

        Intent intent = this.getIntent();
        title = intent != null ? intent.getStringExtra("title") : null;

        url = intent != null ? intent.getStringExtra("url") : null;

        // Both extras must be non-null to load. An empty string still passes this check and is
        // handed to loadUrl as it is.
        if (title != null && url != null) {
            this.setSupportActionBar((Toolbar) this.findCachedView(R.id.toolbar));
            ActionBar actionbar = this.getSupportActionBar();
            if (actionbar != null) {
                actionbar.setTitle(title);
            }

            // The action bar is fetched again before each setting, and each call is guarded
            // against null.
            actionbar = this.getSupportActionBar();
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(true);
            }

            actionbar = this.getSupportActionBar();
            if (actionbar != null) {
                actionbar.setHomeButtonEnabled(true);
            }

            ((WebView) this.findCachedView(R.id.webView)).requestFocus();
            ((WebView) this.findCachedView(R.id.webView)).setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar becomes INVISIBLE but keeps its layout space. Any lower
                    // value, such as 40, shows the bar and sets its progress to 40.
                    if (newProgress == 100) {
                        BrowserActivity.this.findCachedView(R.id.progressBar).setVisibility(View.INVISIBLE);
                    } else {
                        ProgressBar progressBar = (ProgressBar) BrowserActivity.this.findCachedView(R.id.progressBar);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            ((WebView) this.findCachedView(R.id.webView)).loadUrl(url);
            return;
        } else {
            Toast.makeText(this, R.string.toast_param_err, Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item finishes the activity. Every item, home included, still goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // findCachedView 实现
    public View findCachedView(int viewId) {
        // The map is created on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        // A null from findViewById is stored too. Because a stored null reads the same as a
        // missing entry, that id is looked up again on the next call.
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

}
