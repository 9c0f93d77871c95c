/*
 * Runnable that launches the crash email intent on its own thread and shows a toast saying whether
 * that worked.
 */
package app.crash;

import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.c4x.quickreplyplus.R;

public final class MailStarter implements Runnable {
    public final CrashReporter reporter;
    public final Intent intent;

    public MailStarter(CrashReporter reporter, Intent intent) {
        this.reporter = reporter;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // Toast needs a Looper on this non-main thread.
        Looper.prepare();

        try {
            reporter.context.startActivity(intent);
            Toast.makeText(reporter.context, R.string.toast_err_exit, Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            // Reached when starting the activity throws, for example when no app can handle the
            // intent.
            Toast.makeText(reporter.context, R.string.toast_no_email_app,
                    Toast.LENGTH_LONG).show();
        }

        // Runs the message loop so the toast can be shown; the call blocks while the loop runs.
        Looper.loop();
    }
}
