/*
 * Builds the rows of a special-permission screen, marks each row checked only when the platform
 * reports that grant, and hands the rows to a PermissionAdapter. refresh() maps each
 * SpecialPermission to a click action and creates five entries that all start checked. Each failed
 * check then clears its row's flag, and the sorted rows replace the adapter's contents. The
 * screen's main button is set from whichever row sorts first. The actions either open a system
 * settings screen for this package or show dialogs, and the root path runs shell commands,
 * re-reads the global flags and calls refresh again.
 */
package app.core.permission

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

import androidx.appcompat.app.AlertDialog

import app.core.util.SpecialPermission
import app.io.shell.RootShell
import app.model.AppEntry
import app.ui.adapter.PermissionAdapter

import com.c4x.quickreplyplus.R
import com.c4x.quickreplyplus.activity.browser.BrowserActivity

class PermissionChecker(val view: ScreenView) : ScreenHost {
    val adapter = PermissionAdapter(view.context)

    override fun refresh() {
        val context = view.context

        // The when covers every enum constant, so each key gets an action, and the empty-lambda
        // defaults below are only fallbacks. The overlay and write-settings actions call refresh
        // right after startActivity returns, not when the user comes back from the settings
        // screen.
        val permissionActions = enumValues<SpecialPermission>()
            .associateWith { specialPermission ->
                when (specialPermission) {
                    SpecialPermission.OVERLAY -> {
                        {
                            openOverlaySettings(view.context)
                            refresh()
                        }
                    }

                    SpecialPermission.RESIZABLE, SpecialPermission.FREEFORM -> {
                        { showPermissionDialog() }
                    }

                    SpecialPermission.BATTERY_OPT -> {
                        { showBatteryOptDialog() }
                    }

                    SpecialPermission.WRITE_SETTINGS -> {
                        {
                            openWriteSettings(view.context)
                            refresh()
                        }
                    }
                }
            }

        val items = ArrayList<AppEntry>()
        // The third argument sets each entry as checked, and the checks below can only clear that
        // flag.
        val overlay =
            AppEntry(
                getStringById(R.string.text_msg_overlay_permission),
                getStringById(R.string.dialog_msg_overlay),
                true,
                permissionActions.getOrDefault(SpecialPermission.OVERLAY) {}
            )
        val resizable =
            AppEntry(
                getStringById(R.string.text_title_force_resizable),
                getStringById(R.string.text_msg_freeform_permission),
                true,
                permissionActions.getOrDefault(SpecialPermission.RESIZABLE) {}
            )
        val freeform =
            AppEntry(
                getStringById(R.string.text_title_freeform_windows),
                getStringById(R.string.text_msg_freeform_permission),
                true,
                permissionActions.getOrDefault(SpecialPermission.FREEFORM) {}
            )
        val battery =
            AppEntry(
                getStringById(R.string.dialog_tit_battery_opt),
                getStringById(R.string.dialog_msg_battery_opt),
                true,
                permissionActions.getOrDefault(SpecialPermission.BATTERY_OPT) {}
            )
        val writeSettings =
            AppEntry(
                getStringById(R.string.text_title_write_settings),
                getStringById(R.string.dialog_msg_write_settings),
                true,
                permissionActions.getOrDefault(SpecialPermission.WRITE_SETTINGS) {}
            )

        // overlay permission check
        if (!Settings.canDrawOverlays(context)) {
            overlay.isChecked = false
        }
        items.add(overlay)

        // freeform mode check: -1 freeform off, -2 resizable off, -3 both off
        var state = if (Settings.Global.getInt(context.contentResolver, "enable_freeform_support", 0) == 0) -1 else 0
        // Both global flags read as 0 when unset. state starts at -1 if freeform support is off,
        // otherwise at 0, and a zero force_resizable_activities subtracts 2. For example, both off
        // gives -1 - 2 = -3 and clears both rows, and only resizable off gives 0 - 2 = -2.
        if (Settings.Global.getInt(context.contentResolver, "force_resizable_activities", 0) == 0) {
            state -= 2
        }
        when (state) {
            -3 -> {
                freeform.isChecked = false
                resizable.isChecked = false
            }

            -2 -> resizable.isChecked = false
            -1 -> freeform.isChecked = false
        }
        // Freeform is added before resizable here, but the final order comes from items.sort()
        // using AppEntry's own ordering.
        items.add(freeform)
        items.add(resizable)

        // battery optimise check
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!pm.isIgnoringBatteryOptimizations(context.packageName)) {
            battery.isChecked = false
        }
        items.add(battery)

        // write settings permission check
        if (!Settings.System.canWrite(context)) {
            writeSettings.isChecked = false
        }
        items.add(writeSettings)

        // refresh the list
        items.sort()
        // The adapter's list is replaced in place, then notifyDataSetChanged redraws every row.
        adapter.items.clear()
        adapter.items.addAll(items)
        adapter.notifyDataSetChanged()

        // update button
        if (items[0].isChecked) {
            // Only the first row after sorting decides the button: green "enter" when that row is
            // granted, red "force enter" otherwise. items always holds five entries, so items[0]
            // exists.
            view.setButtonTextColor(context.getColor(R.color.color_success))
            view.setButtonText(getStringById(R.string.btn_enter_app))
            view.setButtonAction { view.enterApp() }
        } else {
            view.setButtonTextColor(context.getColor(R.color.color_error))
            view.setButtonText(getStringById(R.string.btn_force_enter_app))
            view.setButtonAction { view.forceEnterApp() }
        }
    }

    override fun getPermissionAdapter(): PermissionAdapter {
        return adapter
    }

    fun getStringById(id: Int): String {
        return view.context.getString(id)
    }

    /**
     * The "package:" URI scopes the settings screen to this app rather than the full list.
     */
    fun openOverlaySettings(context: Context) = openForPackage(context, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)

    fun openWriteSettings(context: Context) = openForPackage(context, Settings.ACTION_MANAGE_WRITE_SETTINGS)

    /** Opens the system screen of the given action for this package. */
    private fun openForPackage(context: Context, action: String) =
        context.startActivity(Intent(action, Uri.parse("package:" + context.packageName)))

    /**
     * The OK button opens the system request to ignore battery optimizations for this package, and
     * Cancel only dismisses. Neither button calls refresh, so the row updates only on a later
     * refresh.
     */
    fun showBatteryOptDialog() {
        val context = view.context
        AlertDialog.Builder(context).apply {
            setTitle(R.string.dialog_tit_battery_opt)
            setMessage(R.string.dialog_msg_battery_opt)
            setPositiveButton(R.string.dialog_btn_ok) { _, _ ->
                openForPackage(context, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            }
            setNegativeButton(R.string.dialog_btn_cancel, null)
            show()
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must pick root, the guide
     * or "by self", and "by self" only closes the dialog. The root path runs both settings
     * commands through RootShell before reading the flags back.
     */
    fun showPermissionDialog() {
        val context = view.context

        AlertDialog.Builder(context).apply {
            setTitle(R.string.dialog_tit_permission)
            val command1 = "settings put global force_resizable_activities 1"
            val command2 = "settings put global enable_freeform_support 1"
            setMessage(getStringById(R.string.dialog_msg_freeform_need))
            setCancelable(false)
            setPositiveButton(R.string.dialog_btn_by_root) { _, _ ->
                RootShell.exec(command1)
                RootShell.exec(command2)

                // This uses the same state arithmetic as refresh, so 0 means both flags are now
                // set. Any other value, such as -2 when only resizable is still off, is appended
                // to the failure text as "(-2)".
                var state = if (Settings.Global.getInt(context.contentResolver, "enable_freeform_support", 0) == 0) -1 else 0
                if (Settings.Global.getInt(context.contentResolver, "force_resizable_activities", 0) == 0) {
                    state -= 2
                }

                AlertDialog.Builder(context).apply {
                    setTitle(R.string.dialog_tit_permission)
                    setCancelable(false)
                    if (state == 0) {
                        setMessage(R.string.dialog_msg_freeform_success)
                        // Only the success case adds a positive button, wired to
                        // RebootClickListener. The failure dialog offers Cancel only.
                        setPositiveButton(R.string.dialog_btn_ok, RebootClickListener.INSTANCE)
                    } else {
                        val text = getStringById(R.string.dialog_msg_freeform_failed) + "($state)"
                        setMessage(text)
                    }
                    setNegativeButton(R.string.dialog_btn_cancel, null)
                    show()
                }

                // This runs after the result dialog is shown, so the freeform and resizable rows
                // reflect the values just read back.
                refresh()
            }

            // The guide button opens BrowserActivity, passing the page title and address as
            // "title" and "url" extras.
            val listener = DialogInterface.OnClickListener { _, _ ->
                context.startActivity(
                    Intent(
                        context,
                        BrowserActivity::class.java
                    )
                        .putExtra("title", getStringById(R.string.text_guide))
                        .putExtra("url", "https://docs.example/guide.html")
                )
            }
            setNeutralButton(R.string.dialog_btn_see_guide, listener)
            setNegativeButton(R.string.dialog_btn_by_self, null)
            show()
        }
    }

}
