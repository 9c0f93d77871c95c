/*
 * Reports the real screen size in pixels and whether the screen counts as landscape. A lazily
 * built shared instance caches the window manager from the first context it receives.
 */
package app.core.util

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.WindowManager

class DisplayHelper {
  companion object {
    private val instance = lazy { DisplayHelper() }
    fun getInstance() = instance.value
  }

  private var windowManager: WindowManager? = null

  private fun ensureWindowManager(context: Context) {
    if (windowManager == null) {
      windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
  }

  /**
   * Builds fresh metrics on each read and relies on ensureWindowManager having run first, or the
   * !! throws.
   */
  private val displayMetrics: DisplayMetrics
    get() = DisplayMetrics().apply {
      windowManager!!.defaultDisplay.getRealMetrics(this)
    }

  fun screenMetrics(context: Context): DisplayMetrics {
    ensureWindowManager(context)
    return displayMetrics
  }

  fun isLandscape(context: Context): Boolean {
    ensureWindowManager(context)
    val dm = displayMetrics
    val c = context.resources.configuration.orientation

    // Width greater than height means landscape. A square screen, such as 1080x1080, counts as
    // landscape only when the configuration also says so.
    val landscape = (dm.widthPixels > dm.heightPixels) ||
        (dm.widthPixels >= dm.heightPixels && c == Configuration.ORIENTATION_LANDSCAPE)

    return landscape
  }
}
