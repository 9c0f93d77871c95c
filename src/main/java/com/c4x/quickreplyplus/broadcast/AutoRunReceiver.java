/*
 * Reacts to the boot-completed broadcast by starting FloatService in the foreground, but only when
 * the enable and auto-run preferences are both true. Each preference falls back to its boolean
 * resource default when it was never stored.
 */
package com.c4x.quickreplyplus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.c4x.quickreplyplus.R;
import com.c4x.quickreplyplus.service.FloatService;

/**
 * @Description: 如果允许并且允许自启动，则启动服务
 */
public final class AutoRunReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){
        // 处理开机广播
        if (intent == null || intent.getAction() == null || context == null)
            return;
        // Only the boot-completed action is handled; any other action returns before preferences
        // are read.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            return;
        // 获取参数
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enable = sharedPreferences.getBoolean(
                context.getString(R.string.sp_k_enable),
                context.getResources().getBoolean(R.bool.sp_v_d_enable));
        boolean autoRun = sharedPreferences.getBoolean(
                context.getString(R.string.sp_k_auto_run),
                context.getResources().getBoolean(R.bool.sp_v_d_auto_run));
        // 启动
        if (enable && autoRun) {
            Intent starter = new Intent(context, FloatService.class);
            // A foreground start is used because nothing of the app is in the foreground at boot;
            // the platform then expects the service to promote itself to the foreground soon
            // after.
            context.startForegroundService(starter);
        }
    }

}
