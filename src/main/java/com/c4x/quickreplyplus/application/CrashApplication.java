/*
 * Installs a process-wide uncaught-exception handler when the app starts, except in builds whose
 * package name ends in ".debug". The handler that was in place before is kept on the reporter
 * first.
 */
package com.c4x.quickreplyplus.application;

import android.app.Application;
import android.content.Context;

import app.crash.CrashReporter;

/**
 * @Description: LogCrash
 */
public final class CrashApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String packageName = getPackageName();
        // debug 包不安装崩溃处理器
        if (!packageName.endsWith(".debug")) {
            Context applicationContext = getApplicationContext();
            final CrashReporter crashReporter = new CrashReporter(applicationContext);
            crashReporter.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(crashReporter);
        }
    }

}
