/*
 * Runs a foreground service that shows or removes a floating overlay through one
 * FloatingBallManager kept across start commands. Each start reads two boolean extras: one asks
 * for a toast, the other for reloading the app list, preferences and screen metrics. When the
 * overlay is enabled, the service posts a low-importance notification, goes foreground, marks the
 * view pending and hands the work to a NotifyRunnable on a new thread. Otherwise it schedules
 * removal if needed and stops itself.
 */
package com.c4x.quickreplyplus.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.IBinder
import android.provider.Settings
import android.widget.Toast
import app.floatwindow.FloatingBallManager
import app.floatwindow.NotifyRunnable
import app.core.util.ConfigReader
import app.core.util.DisplayHelper
import com.c4x.quickreplyplus.R

class FloatService : Service() {
  inner class Binder : android.os.Binder() {
    val service get() = this@FloatService
  }

  /**
   * Bound clients reach the running service through Binder.service.
   */
  override fun onBind(intent: Intent?): IBinder = Binder()
  var halo: FloatingBallManager? = null

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Does nothing until the first start command has built the overlay.
    halo?.refreshState()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val showToaster = intent?.getBooleanExtra(getString(R.string.token_tile), false) ?: false
    val reloadPrefs = intent?.getBooleanExtra(getString(R.string.token_reload_prefs), false) ?: false

    if (!Settings.canDrawOverlays(this))
      return super.onStartCommand(intent, flags, startId)

    val overlay = halo ?: FloatingBallManager(this).also { halo = it }

    if (overlay.isEnabled) {
      if (reloadPrefs) {
        overlay.updateAppList(ConfigReader(overlay.context).loadEntries())
        overlay.loadPreferences()

        // Metrics are refreshed before the position is reapplied, so the layout uses the current
        // screen size.
        overlay.displayMetrics = DisplayHelper.getInstance().screenMetrics(overlay.context)
        overlay.updateLayoutParams(overlay.haloParams.x, overlay.haloParams.y)
        overlay.moveTo(overlay.haloParams.x, overlay.haloParams.y)
      }

      val id = getString(R.string.noti_channel_running)
      val name = getString(R.string.noti_channel_running)
      val builder = Notification.Builder(this@FloatService, id)
      builder.setSmallIcon(R.drawable.ic_bashline)
      builder.setContentTitle(getString(R.string.app_name))

      val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW)
      channel.description = name
      channel.enableLights(false)
      channel.enableVibration(false)
      channel.setSound(null, null)
      // Recreating an existing channel only updates its name and description, so repeating this on
      // every start is harmless.
      notificationManager.createNotificationChannel(channel)
      builder.setChannelId(id)

      val noti = builder.build()
      val notifyId = 11
      startForeground(notifyId, noti)

      overlay.viewPending = true
      Thread(NotifyRunnable(overlay)).start()

      if (showToaster)
        Toast.makeText(this, R.string.text_enabled, Toast.LENGTH_LONG).show()

      return START_STICKY
    } else {
      // Removal happens only when the view is attached or still waiting to attach; an overlay that
      // was never shown simply stops.
      if (overlay.haloView.isAttachedToWindow || overlay.viewPending) {
        overlay.scheduleRemove()

        if (showToaster) {
          Toast.makeText(this, R.string.text_disabled, Toast.LENGTH_LONG).show()
        }
        stopForeground(STOP_FOREGROUND_REMOVE)
      }
    }
    // Reached on the disabled path, and after the disabled or missing-view case.
    stopSelf()
    return super.onStartCommand(intent, flags, startId)
  }
}
