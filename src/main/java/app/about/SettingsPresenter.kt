/*
 * Presents the about screen: each getter returns a listener that the view attaches, and these
 * listeners start mail, web, payment and in-app browser intents using data from ReportBuilder.
 * Each logo click raises clickCount and starts the CountdownTimer that holds DialogTask. When
 * DialogTask runs and finds exactly five counted clicks, it opens a single-line command dialog,
 * and it resets the count either way. Commands typed there go through runCommand, which either
 * writes a typed value into the default shared preferences or asks FloatService to reload them.
 * The dialog is built once, kept in a field, shown again later and dismissed by release.
 */
package app.about

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.core.util.CountdownTimer
import app.core.util.ReportBuilder
import com.c4x.quickreplyplus.R
import com.c4x.quickreplyplus.activity.browser.BrowserActivity
import com.c4x.quickreplyplus.service.FloatService
import java.util.regex.Pattern

class SettingsPresenter(private val host: AboutView) : AboutPresenter {
    /**
     * Built in the constructor, so the host must already return a non-null context here or the !!
     * throws.
     */
    private val appInfo: ReportBuilder = ReportBuilder(host.getContext()!!)
    /**
     * Counts logo clicks since DialogTask last ran. DialogTask is the only code that sets it back
     * to 0.
     */
    private var clickCount: Int = 0
    /**
     * DialogTask is handed to this timer, and every logo click calls startTimer.
     */
    private val scheduler: CountdownTimer = CountdownTimer(2, DialogTask())
    /**
     * Null until the first command dialog is built. After that the dialog is reused, not rebuilt.
     */
    private var dialog: AlertDialog? = null

    override fun getLogoClickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            
            override fun onClick(view: View) {
                // The count goes up before the timer starts, so this click counts when DialogTask
                // next checks for five.
                clickCount++
                scheduler.startTimer()
            }
        }
    }

    override fun getReportClickListener(): View.OnClickListener {
        return object : View.OnClickListener {

            override fun onClick(view: View) {
                val intent = Intent(Intent.ACTION_SENDTO)
                // The recipient comes from decodeShifted. The report goes into the subject and the
                // device details into the body.
                intent.data = Uri.parse("mailto:" + appInfo.decodeShifted(""))
                intent.putExtra(Intent.EXTRA_SUBJECT, appInfo.buildReport())
                intent.putExtra(Intent.EXTRA_TEXT, appInfo.buildDeviceInfo())
                // startActivity throws when no app handles mailto, and the catch turns that into
                // the toast below.
                try {
                    host.getContext()?.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(
                        host.getContext(),
                        R.string.toast_no_email_app,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    override fun getUpdateLogClickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            
            override fun onClick(view: View) {
                // Without a context there is nothing to read resources from or to show a dialog
                // in, so the click does nothing.
                val context: Context = host.getContext() ?: return
                val inputStream = context.resources.openRawResource(R.raw.update_log)
                // readText loads the whole raw file as one string for the message, and use closes
                // the reader afterwards.
                val updateLog = inputStream.buffered().reader().use { it.readText() }
                // A null positive-button listener still closes the dialog when tapped.
                AlertDialog.Builder(context)
                    .setTitle(getResString(R.string.text_update_log))
                    .setMessage(updateLog)
                    .setCancelable(true)
                    .setPositiveButton(R.string.dialog_btn_ok, null)
                    .show()
            }
        }
    }

    override fun getUpdateClickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            
            override fun onClick(view: View) {
                // The store page is built from the package name of ReportBuilder's context.
                val uri = Uri.parse("https://www.coolapk.com/apk/" + appInfo.context.packageName)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                host.getContext()?.startActivity(intent)
            }
        }
    }

    override fun getDonateClickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            
            override fun onClick(view: View) {
                // URI_INTENT_SCHEME parses this string into an intent aimed at a specific payment
                // app package. The current time in milliseconds goes in as the _t parameter, so
                // each click yields a different URI.
                val uri: Intent = Intent.parseUri(
                    "intent://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2F" +
                            appInfo.decodeShifted("") +
                            "%3F_s%3Dweb-other&_t=" +
                            System.currentTimeMillis() +
                            "#Intent;scheme=alipayqr;package=com.eg.android.AlipayGphone;end",
                    Intent.URI_INTENT_SCHEME
                )
                // If that package is missing, startActivity throws and a toast reports the
                // failure.
                try {
                    host.getContext()?.startActivity(uri)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(host.getContext(),
                            R.string.text_open_alipay_fail, Toast.LENGTH_LONG
                        ).show()
                }
            }
        }
    }

    override fun getDonateLongClickListener(): View.OnLongClickListener {
        return object : View.OnLongClickListener {
            
            override fun onLongClick(view: View): Boolean {
                // Opens the same code through a plain VIEW intent on a web URI instead of the app
                // scheme.
                val uri = Uri.parse("https://qr.alipay.com/" + appInfo.decodeShifted(""))
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                host.getContext()?.startActivity(intent)
                // Returning true consumes the long press.
                return true
            }
        }
    }

    override fun getGuideClickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            
            override fun onClick(view: View) {
                // The guide page and its title reach BrowserActivity as the url and title extras.
                val browserActivity = Intent(host.getContext(), BrowserActivity::class.java)
                browserActivity.putExtra("title", getResString(R.string.text_guide))
                browserActivity.putExtra("url", "https://app-docs.example/guide.html")
                host.getContext()?.startActivity(browserActivity)
            }
        }
    }

    override fun release() {
        // This only dismisses the dialog. It stays in the field, so DialogTask can show it again.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    override fun buildVersionName(longPressed: Boolean): String {
        return if (longPressed) {
            // The empty string only joins the two values, so version 2.1 with code 35 gives
            // "2.135".
            appInfo.packageInfo.versionName + "" + appInfo.packageInfo.longVersionCode
        } else {
            appInfo.packageInfo.versionName
        }
    }

    // Runs the command typed into the command dialog: a preference assignment or "reload"
    fun runCommand(context: Context, editText: EditText) {
        val line = editText.text.toString().trim()
        var success = true
        // find accepts any line that contains key:type=value, such as "font_size:i=14" (key
        // font_size, type i, value 14), and group returns only the matched text.
        val matcher = Pattern.compile(".+:.+=.+").matcher(line)
        if (matcher.find()) {
            val command = matcher.group()
            try {
                val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                // Only the first two pieces of each split are read, so "a:s=x=y" stores "x" under
                // key a.
                val parts = command.split(':')
                val key = parts[0]
                val typeAndValue = parts[1].split('=')
                val type = typeAndValue[0]
                // For type c the value is hexadecimal: "ff" becomes 255, and "ffffffff" fits in a
                // Long but wraps to -1 as an Int.
                val value = typeAndValue[1]
                // The type code selects how the value is parsed and stored
                when (type) {
                    "b" -> editor.putBoolean(key, value.toBoolean())
                    "c" -> editor.putInt(key, value.toLong(16).toInt())
                    "f" -> editor.putFloat(key, value.toFloat())
                    "i" -> editor.putInt(key, value.toInt())
                    "s" -> editor.putString(key, value)
                }
                // apply runs even for an unknown type code, which stores nothing but still counts
                // as success.
                editor.apply()
            } catch (e: Exception) {
                e.printStackTrace()
                // A value that won't parse lands here and reports failure.
                success = false
            }
        } else if (line == "reload") {
            // reload sends FloatService a true extra under the reload-prefs token key.
            val intent = Intent(context, FloatService::class.java)
            intent.putExtra(context.getString(R.string.token_reload_prefs), true)
            context.startService(intent)
        } else {
            success = false
        }
        if (success) {
            Toast.makeText(context, R.string.toast_successful, Toast.LENGTH_SHORT).show()
            // The input is cleared only on success, so the text of a failed command stays in the
            // field.
            editText.text.clear()
        } else {
            Toast.makeText(context, R.string.toast_failed, Toast.LENGTH_SHORT).show()
        }
    }

    fun getResString(resId: Int): String {
        // Throws if the host has no context when this is called.
        return host.getContext()!!.getString(resId)
    }

    /**
     * Inner, so it can read and reset clickCount and the dialog field of the presenter.
     */
    private inner class DialogTask : () -> Unit {

        override fun invoke() {
            // Exactly five clicks are needed, so four or six leave the dialog closed. The count is
            // cleared below in every case.
            if (clickCount == 5) {
                val context = host.getContext()
                if (context != null) {
                    if (dialog == null) {
                        val editText = EditText(host.getContext())
                        editText.maxLines = 1
                        editText.isSingleLine = true
                        // Key presses in the field go to EnterKeyListener, which gets this
                        // presenter, the context and the field.
                        editText.setOnKeyListener(EnterKeyListener(this@SettingsPresenter, context, editText))
                        dialog = AlertDialog.Builder(context)
                                .setTitle(getResString(R.string.dialog_t_command))
                                .setView(editText)
                                .setNegativeButton(R.string.dialog_btn_cancel, NoOpDialogListener.INSTANCE)
                                .setPositiveButton(R.string.dialog_btn_ok, null)
                                .setNeutralButton(R.string.dialog_btn_reload, null)
                                .show()
                        // Listeners are set after show() because getButton returns the buttons
                        // only once the dialog is shown. Setting them replaces the default
                        // handler, so a tap no longer dismisses the dialog by itself.
                        dialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setOnClickListener(DialogClickListener(0, this@SettingsPresenter, context, editText))
                        // The neutral button gets index 1 where the positive button got 0, both
                        // with the same presenter, context and field.
                        dialog!!.getButton(AlertDialog.BUTTON_NEUTRAL)
                            .setOnClickListener(DialogClickListener(1, this@SettingsPresenter, context, editText))
                    } else {
                        // Later bursts of five clicks reopen the same dialog, with any text still
                        // left in its field.
                        dialog!!.show()
                    }
                }
            }
            // Reset after every run, so the next burst of clicks counts from zero.
            clickCount = 0
        }
    }
}
