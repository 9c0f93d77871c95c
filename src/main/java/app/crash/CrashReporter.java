/*
 * Uncaught-exception handler that turns a crash into an email draft and then ends the process. It
 * puts the stack trace and ReportBuilder device info into a SENDTO intent, starts MailStarter on a
 * new thread, waits three seconds, then kills the process.
 */
package app.crash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.core.util.ReportBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    public Thread.UncaughtExceptionHandler defaultHandler;
    public final Context context;

    public CrashReporter(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Any failure while building or sending the report is swallowed, so the shutdown below
        // still runs.
        try {
            StringWriter writer = new StringWriter();
            // try-with-resources closes the PrintWriter, which flushes the trace into the
            // StringWriter before it is read.
            try (PrintWriter printer = new PrintWriter(writer)) {
                e.printStackTrace(printer);
            }

            ReportBuilder builder = new ReportBuilder(context);


            Intent intent = new Intent(Intent.ACTION_SENDTO);
            String body = writer.toString() + "\n\n" + builder.buildDeviceInfo();

            // The recipient comes from ReportBuilder.decodeShifted applied to a stored string.
            intent.setData(Uri.parse("mailto:" + builder.decodeShifted("Xi9zb1xpYjtqcG9nampmKV5qaA==")));
            intent.putExtra(Intent.EXTRA_SUBJECT, builder.buildReport());
            intent.putExtra(Intent.EXTRA_TEXT, body);
            // Needed because startActivity is called on a Context that may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Thread mailThread = new Thread(new MailStarter(this, intent));
            mailThread.start();
        } catch (Exception ignore) {
        }


        // Forwarding to the previous handler is disabled; the process is always killed
        if (false) {
            Thread.UncaughtExceptionHandler handler = defaultHandler;
            if (handler != null) {
                handler.uncaughtException(t, e);
                return;
            }
        }

        try {
            // The sleep gives the mail thread time to launch the intent and show its toast. If the
            // sleep is interrupted, the handler returns without killing the process.
            Thread.sleep(3000L);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");

        } catch (InterruptedException ignore) {
        }
    }
}
