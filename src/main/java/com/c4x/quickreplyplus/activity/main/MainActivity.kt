/*
 * Hosts a tabbed ViewPager filled by TabPagerAdapter and routes back presses to a TaskFinisher
 * presenter. After creation it checks the overlay, freeform, resizable-activity,
 * battery-optimisation and write-settings permissions, and opens PermissionActivity if any is
 * missing.
 */
package com.c4x.quickreplyplus.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.main.FinishPresenter
import app.main.FinishView
import app.main.TabPagerAdapter
import app.main.TaskFinisher
import com.c4x.quickreplyplus.R
import com.c4x.quickreplyplus.activity.permission.PermissionActivity
import com.google.android.material.tabs.TabLayout

class MainActivity : AppCompatActivity(), FinishView {
  override fun getContext(): Context = this@MainActivity

  lateinit var presenter: FinishPresenter
  lateinit var viewPager: ViewPager

  /**
   * Super is never called, so what back does is left entirely to the presenter's close.
   */
  override fun onBackPressed() {
    presenter.close()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    presenter = TaskFinisher(this)

    val adapter = TabPagerAdapter(this, supportFragmentManager)
    viewPager = findViewById(R.id.view_pager)
    viewPager.adapter = adapter
    val tabs: TabLayout = findViewById(R.id.tabs)
    // TabLayout builds its tabs from the pager's adapter, so the adapter is assigned before this
    // call.
    tabs.setupWithViewPager(viewPager)
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    // Open the permission screen unless every required setting is granted
    val lacking = if (!Settings.canDrawOverlays(this)) {
      true
    } else if (0 == Settings.Global.getInt(contentResolver, "enable_freeform_support", 0)) {
      true
    } else if (0 == Settings.Global.getInt(contentResolver, "force_resizable_activities", 0)) {
      true
    } else {
      val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
      if (!pm.isIgnoringBatteryOptimizations(packageName)) {
        true
      } else !Settings.System.canWrite(this)
    }

    if (lacking)
      startActivity(Intent(this, PermissionActivity::class.java))
  }
}
