/*
 * Drives the floating halo settings screen. start() binds to FloatService, and onServiceConnected
 * keeps the service so that listeners reach its halo; release() unbinds. setupPreferences()
 * attaches a listener to each preference and needs pageViewModel assigned first. Until the service
 * connects, and after it disconnects, changes are only stored and shown in summaries. Picking
 * icons goes through IconConfigActivity with request code 1, and onActivityResult applies the
 * returned package list.
 */
package app.overlay.settings

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.TypedValue
import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import app.model.UserPkgName
import app.settings.EdgeTouchRateSettings
import app.settings.IconScaleSettings
import app.settings.OpacitySettings
import app.settings.SpreadSpeedSettings
import app.settings.TextSizeSettings
import app.settings.ValueListener
import app.ui.color.ColorListener
import com.c4x.quickreplyplus.R
import com.c4x.quickreplyplus.activity.icon_config.IconConfigActivity
import com.c4x.quickreplyplus.preference.color_preference.ColorPreference
import com.c4x.quickreplyplus.service.FloatService

/**
 * Presenter behind the floating halo settings page: binds to [FloatService]
 * and pushes every preference change straight to the running halo.
 */
class OverlaySettings(@JvmField val host: RotationView) : RotationPresenter, ServiceConnection {

    /**
     * Must be assigned before setupPreferences runs; otherwise reading mutableEnabled at the start
     * of that method throws UninitializedPropertyAccessException.
     */
    lateinit var pageViewModel: RotationViewModel
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every listener checks
     * it, so a change made while unbound changes only the stored preference.
     */
    var floatService: FloatService? = null
    /**
     * Filled by setupPreferences from the enable key; stays null if that preference is absent.
     */
    var enablePref: SwitchPreference? = null
    @JvmField var autoRunPref: SwitchPreference? = null

    /**
     * Set when the write-settings permission had to be requested; cleared
     * the next time auto rotate is switched on.
     */
    var awaitingPermission: Boolean = false

    /**
     * Dispatches on whichListener: 0 is show in portrait, 1 auto rotate, 2 multi-instance hide, 3
     * attract to edge. Any other code accepts the change without acting.
     */
    class ChangeListener(private val whichListener: Int, private val owner: OverlaySettings) : Preference.OnPreferenceChangeListener {
        /**
         * Returns true for every case except auto rotate switched on without the write-settings
         * permission, so only that change can be rejected.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            when (whichListener) {
                0 -> { // Show in portrait
                    val service = owner.floatService
                    if (service != null) {
                        // The cast throws ClassCastException if the preference sends anything but
                        // a Boolean.
                        val booleanValue = newValue as Boolean
                        val halo = service.halo
                        // Skipping equal values avoids calling updateVisibility again when the
                        // halo already matches.
                        if (halo != null && booleanValue != halo.showPortrait) {
                            halo.showPortrait = booleanValue
                            halo.updateVisibility()
                        }
                    }
                }

                1 -> { // AutoRotate
                    if (newValue as Boolean) {
                        // This clears the pending-permission mark and the highlight before
                        // checking again. If the permission is still missing,
                        // checkWriteSettingsPermission sets the mark again.
                        if (owner.awaitingPermission) {
                            owner.awaitingPermission = false
                            owner.host.clearHighlight()
                        }
                        // The halo's auto rotate is switched on only with the permission, just
                        // as the returned value decides whether the switch keeps the new state.
                        val granted = owner.checkWriteSettingsPermission()
                        val service = owner.floatService
                        // For example, if the permission is missing, granted is false: the halo is
                        // left alone, and returning false keeps the switch off.
                        if (granted) service?.halo?.autoRotate = true
                        return granted
                    } else {
                        val service = owner.floatService
                        service?.halo?.autoRotate = false
                    }
                }

                2 -> { // Multi-instance hide
                    val service = owner.floatService
                    if (service != null) {
                        val booleanValue = newValue as Boolean
                        val halo = service.halo
                        if (halo != null && booleanValue != halo.hideMultiInstance) {
                            halo.hideMultiInstance = booleanValue
                            // Both the halo and its view get the flag, so the two stay in step.
                            halo.haloView.hideMultiInstance = booleanValue
                        }
                    }
                }

                3 -> { // Attract to edge
                    val service = owner.floatService
                    if (service != null) {
                        val booleanValue = newValue as Boolean
                        val halo = service.halo
                        if (halo != null && halo.attractEdge != booleanValue) {
                            halo.attractEdge = booleanValue
                            // Switching on snaps the halo to an edge right away; switching off
                            // collapses the view instead.
                            if (booleanValue)
                                halo.snapToEdge(false)
                            else
                                halo.haloView.collapse()
                        }
                    }
                }
            }
            // Returning true lets the preference store the new value.
            return true
        }
    }

    override fun start() {
        // Binds only while no service is held, so calling start again after the connection makes
        // no second binding.
        if (floatService == null) {
            // Throws when the host has no context, for instance when it is not attached.
            val context = host.context ?: throw NullPointerException()
            context.bindService(Intent(context, FloatService::class.java), this, Context.BIND_AUTO_CREATE)
        }
    }

    override fun release() {
        // Does nothing if the host has already lost its context.
        host.context?.unbindService(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 opens the icon config screen, which answers with result code 2
        if (requestCode == 1 && resultCode == 2 && data != null) {
            // The returned intent carries a bundle under "config", and that bundle holds the array
            // under the same key.
            val bundle = data.getBundleExtra("config")
            if (bundle != null) {
                try {
                    val pkgList =
                        (bundle["config"] as Array<*>).map { it as UserPkgName }
                    floatService?.halo?.apply {
                        updateAppList(pkgList)
                        val params = haloParams
                        // Moves the halo to its current x and y after the list changes, then snaps
                        // it to the edge again if attract to edge is on.
                        moveTo(params.x, params.y)
                        if (attractEdge)
                            snapToEdge(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun checkWriteSettingsPermission(): Boolean {
        // Without the permission it shows the dialog, marks the permission as pending and scrolls
        // to the rotation setting; the mark is cleared in ChangeListener case 1.
        if(!Settings.System.canWrite(host.context)){
            host.showPermissionDialog()
            awaitingPermission = true
            host.scrollToRotationSetting()
            return false
        }
        return true
    }

    /**
     * Looks up the preference stored under the key held by the given string resource.
     */
    fun <T : Preference> findPref(rid: Int): T? {
        // The result is null when no preference has that key, which the !! calls in
        // setupPreferences turn into an exception.
        return host.findPreference(getStringRes(rid))
    }

    fun getFloatResource(id: Int): Float {
        val context = host.context ?: throw NullPointerException()
        // From API 29 Resources.getFloat is used. Below that, the value is resolved through
        // references and accepted only if its type is TYPE_FLOAT.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return context.resources.getFloat(id)
        val typedValue = TypedValue()
        try {
            context.resources.getValue(id, typedValue, true)
            if (typedValue.type == TypedValue.TYPE_FLOAT) {
                return typedValue.float
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A missing resource or one of another type ends here. The exception leaves
        // setupPreferences, so the listeners after that point are never attached.
        throw Exception("not found")
    }

    fun getStringRes(resId: Int): String {
        val context = host.context ?: throw NullPointerException()
        return context.getString(resId)
    }

    fun setupPreferences() {
        val context = host.context ?: throw NullPointerException()
        val sp = PreferenceManager.getDefaultSharedPreferences(context)

        enablePref = findPref(R.string.sp_k_enable)
        // Reads the stored enable flag and falls back to the bool resource default; the view model
        // starts from this value.
        val initValue = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getStringRes(R.string.sp_k_enable), context.resources.getBoolean(R.bool.sp_v_d_enable))
        pageViewModel.mutableEnabled.value = initValue
        enablePref?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            val enable = newValue as Boolean
            if (enable) {
                // If overlays are not allowed, the system screen is opened and the change is
                // rejected; the user has to switch it on again after granting.
                val canDraw = requestFloatWindowPermission(context)
                if (!canDraw)
                    return@OnPreferenceChangeListener false
                val hostContext = host.context!!
                // getInt without a default throws SettingNotFoundException if the setting is
                // absent; 0 means the system's auto-rotation is off.
                val rotationEnabled = Settings.System.getInt(hostContext.contentResolver, Settings.System.ACCELEROMETER_ROTATION)
                val autoRotate = findPref<SwitchPreference>(R.string.sp_k_auto_rotate)!!
                val autoRotateOn = autoRotate.preferenceManager.sharedPreferences.getBoolean(autoRotate.key, hostContext.resources.getBoolean(R.bool.sp_v_d_auto_rotate))
                // The hint dialog appears only when both the system rotation and this app's auto
                // rotate are off; it does not block, and the switch still turns on.
                if (rotationEnabled == 0 && !autoRotateOn) {
                    val builder = AlertDialog.Builder(hostContext)
                    builder.setCancelable(false)
                    builder.setTitle(getStringRes(R.string.dialog_tit_auto_rotate))
                    builder.setMessage(getStringRes(R.string.dialog_msg_auto_rotate))
                    builder.setPositiveButton(R.string.dialog_btn_ok,
                        RotationDialogListener(this))
                    builder.setNegativeButton(R.string.dialog_btn_cancel, null)
                    builder.show()
                }
            }
            // The view model follows each accepted change, whether it turns the switch on or off.
            pageViewModel.mutableEnabled.value = enable
            true
        }

        autoRunPref = findPref(R.string.sp_k_auto_run)

        val haloColor = findPref<ColorPreference>(R.string.sp_k_halo_color)!!
        haloColor.colorListener = object : ColorListener {
            override fun onColorChanged(color: Int) {
                floatService?.halo?.apply {
                    // Assigns only when the color differs, so an equal color does not trigger the
                    // setter again.
                    if (haloView.haloColor != color)
                        haloView.haloColor = color
                }
            }
        }

        val opacity = findPref<Preference>(R.string.sp_k_opacity)!!
        // The summary is the raw float text: a stored 0.8 shows as "0.8".
        opacity.summary = (sp.getFloat(getStringRes(R.string.sp_k_opacity), getFloatResource(R.fraction.sp_v_d_opacity))).toString()
        opacity.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val dlg = OpacitySettings(context)
            dlg.onValueChangedListener = object : ValueListener {
                override fun onValueChanged(hasChanged: Boolean, newValue: Any) {
                    if (hasChanged) {
                        opacity.summary = newValue.toString()
                        floatService?.let { service ->
                            val floatValue = newValue as Float
                            service.halo?.apply {
                                if (haloView.opacity != floatValue)
                                    haloView.opacity = floatValue
                            }
                        }
                    }
                }
            }
            dlg.show()
            // Returns false, so the click is not reported as handled; the dialog does the work.
            false
        }

        val size = findPref<Preference>(R.string.sp_k_size)!!
        size.summary = (sp.getFloat(getStringRes(R.string.sp_k_size), getFloatResource(R.fraction.sp_v_d_size))).toString()
        size.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val dlg = TextSizeSettings(context)
            dlg.onValueChangedListener = object : ValueListener {
                override fun onValueChanged(hasChanged: Boolean, newValue: Any) {
                    if (hasChanged) {
                        size.summary = newValue.toString()
                        floatService?.let { service ->
                            val floatValue = newValue as Float
                            service.halo?.apply {
                                // A size change moves the halo to its own x and y again. With
                                // attract to edge on it snaps with true, while the toggle and icon
                                // config paths pass false.
                                if (haloView.size != floatValue) {
                                    haloView.size = floatValue
                                    val params = this.haloParams
                                    this.moveTo(params.x, params.y)
                                    if (attractEdge)
                                        snapToEdge(true)
                                }
                            }
                        }
                    }
                }
            }
            dlg.show()
            false
        }

        val iconScale = findPref<Preference>(R.string.sp_k_icon_scale)!!
        // Shown as a truncated percentage: 0.756 becomes (75.6).toInt() = 75, shown as "75%".
        iconScale.summary = (100*sp.getFloat(getStringRes(R.string.sp_k_icon_scale), getFloatResource(R.fraction.sp_v_d_icon_scale))).toInt().toString() +"%"
        iconScale.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val dlg = IconScaleSettings(context)
            dlg.onValueChangedListener = object : ValueListener {
                override fun onValueChanged(hasChanged: Boolean, newValue: Any) {
                    if (hasChanged) {
                        val v = newValue as Float
                        iconScale.summary = "${(100*v).toInt()}%"
                        floatService?.halo?.apply {
                            if (haloView.iconScale != v)
                                haloView.iconScale = v
                        }
                    }
                }
            }
            dlg.show()
            false
        }

        val attractEdge = findPref<Preference>(R.string.sp_k_attract_edge)!!
        attractEdge.onPreferenceChangeListener = ChangeListener(3, this)

        val edgeTouchRate = findPref<Preference>(R.string.sp_k_edge_touch_rate)!!
        edgeTouchRate.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val dlg = EdgeTouchRateSettings(context)
            dlg.onValueChangedListener = object : ValueListener {
                override fun onValueChanged(hasChanged: Boolean, newValue: Any) {
                    // This setting has no summary; an unchanged dialog result is ignored, and a
                    // changed one goes only to the halo.
                    if (!hasChanged) return
                    floatService?.let { service ->
                        val floatValue = newValue as Float
                        service.halo?.setEdgeTouchRate(floatValue)
                    }
                }
            }
            dlg.show()
            false
        }

        val spreadSpeed = findPref<Preference>(R.string.sp_k_spread_speed)!!
        // Reads with the preference's own key. "%.2fx" turns 1.5 into "1.50x", using the default
        // locale's decimal separator.
        spreadSpeed.summary = String.format("%.2fx", sp.getFloat(spreadSpeed.key, getFloatResource(R.fraction.sp_v_d_spread_speed)))
        spreadSpeed.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val dlg = SpreadSpeedSettings(context)
            dlg.onValueChangedListener = object : ValueListener {
                override fun onValueChanged(hasChanged: Boolean, newValue: Any) {
                    if (hasChanged) {
                        spreadSpeed.summary = String.format("%.2fx", newValue)
                        floatService?.let { service ->
                            val floatValue = newValue as Float
                            service.halo?.apply {
                                if (haloView.spreadSpeed != floatValue)
                                    haloView.spreadSpeed = floatValue
                            }
                        }
                    }
                }
            }
            dlg.show()
            false
        }

        val configIcon = findPref<Preference>(R.string.sp_k_config_icon)!!
        configIcon.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val intent = Intent(context, IconConfigActivity::class.java)
            // Request code 1 is the one onActivityResult checks for.
            host.startActivityForResult(intent, 1)
            false
        }

        val showPortrait = findPref<SwitchPreference>(R.string.sp_k_show_portrait)!!
        // The integer picks the branch in ChangeListener: 0 is show in portrait, 1 auto rotate, 2
        // multi-instance hide; attract to edge above uses 3.
        showPortrait.onPreferenceChangeListener = ChangeListener(0, this)

        val autoRotate = findPref<SwitchPreference>(R.string.sp_k_auto_rotate)!!
        autoRotate.onPreferenceChangeListener = ChangeListener(1, this)

        val hideMulti = findPref<SwitchPreference>(R.string.sp_k_hide_multi_instance)!!
        hideMulti.onPreferenceChangeListener = ChangeListener(2, this)
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // Assumes the binder is a FloatService.Binder; the cast throws for any other IBinder.
        floatService = (service as FloatService.Binder).service
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Called when the service's process stops. Listeners then fall back to updating only
        // stored values until the service connects again.
        floatService = null
    }

    /**
     * Opens the system overlay permission screen when drawing over other apps
     * is not allowed yet; returns whether the overlay may be shown now.
     */
    private fun requestFloatWindowPermission(context: Context): Boolean {
        if(!Settings.canDrawOverlays(context)){
            try {
                // The package URI opens the permission screen for this app. If no activity can
                // handle the intent, a long toast is shown instead.
                context.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.applicationContext.packageName)))
            } catch (e: Exception) {
                Toast.makeText(context, R.string.dialog_msg_overlay, Toast.LENGTH_LONG).show()
            }
            // Returns false even after opening the screen, because the permission is granted
            // later, outside this call.
            return false
        }
        return true
    }
}
