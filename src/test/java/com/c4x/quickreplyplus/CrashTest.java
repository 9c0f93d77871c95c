/*
 * Checks that the application's onCreate installs CrashReporter as the default uncaught-exception
 * handler, keeping the previous one, and that a reported crash starts a mail intent with the stack
 * trace and device report and then ends the process with status 1. A security manager turns
 * System.exit into an exception, so the test keeps running after the exit call.
 */
package com.c4x.quickreplyplus;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

import app.crash.CrashReporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    /** Lets everything but System.exit, which it turns into an exception carrying the status. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Every other permission check passes, so installing this manager and later clearing it
         * with null are both allowed.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void reporterMailsTheStackTraceAndDeviceReportThenEndsTheProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A no-op handler goes in first so the reporter's stored default can be checked by
        // identity.
        Thread.UncaughtExceptionHandler previous = (t, e) -> { };
        Thread.setDefaultUncaughtExceptionHandler(previous);
        app.onCreate();
        CrashReporter reporter = (CrashReporter) Thread.getDefaultUncaughtExceptionHandler();
        assertSame(previous, reporter.defaultHandler);

        System.setSecurityManager(new ExitTrap());
        try {
            reporter.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the process was not ended");
        } catch (SecurityException exit) {
            // The message carries the status passed to System.exit, here 1.
            assertEquals("exit 1", exit.getMessage());
        } finally {
            // Clearing the manager in finally restores normal exits for later tests even when an
            // assertion fails.
            System.setSecurityManager(null);
        }
        // The mail intent is read after the exit call, so it was started before the process would
        // have ended.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(app.getString(R.string.app_name) + "1" + app.getString(R.string.text_report), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(body.contains(app.getString(R.string.text_report_can_delete) ) && body.contains("MODEL:"));
    }
}
