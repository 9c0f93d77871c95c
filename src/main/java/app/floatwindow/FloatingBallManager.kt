package app.floatwindow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager
import app.core.ui.widget.spread.BehaviorListener
import app.core.ui.widget.spread.SpreadLauncherView
import app.core.util.ConfigReader
import app.core.util.DisplayHelper
import app.model.LaunchIcon
import app.model.UserPkgName
import com.c4x.quickreplyplus.R

/**
 * Keeps the floating ball in an overlay window: puts it on and takes it off the screen, moves,
 * resizes and snaps the window as the ball is dragged, spread and folded, and applies the halo
 * preferences.
 */
class FloatingBallManager(val context: Context) : BehaviorListener {
    /** Held while the icons are loaded off the main thread and while the app list changes. */
    @JvmField val lock = Any()
    @JvmField val haloView = SpreadLauncherView(context)
    /** Message 1 puts the pending ball on the window, 2 takes it off. */
    @JvmField val handler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            1 -> if (viewPending && isEnabled) {
                viewPending = false
                updateVisibility()
                if (haloView.isAttachedToWindow) relayout() else windowManager.addView(haloView, haloParams)
            }
            2 -> if (haloView.isAttachedToWindow) windowManager.removeView(haloView)
        }
        true
    }
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    val haloParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    ).apply { gravity = Gravity.TOP or Gravity.START }
    var displayMetrics: DisplayMetrics = DisplayHelper.getInstance().screenMetrics(context)
    @Volatile var viewPending = false

    var showPortrait = false
    var attractEdge = false
    var hideMultiInstance = false
    var autoRotate = false
        set(value) {
            field = value
            keepRotation()
        }
    /** The part of the ball's thickness that stays on screen while it is collapsed at an edge. */
    private var edgeTouchRate = 0.5f

    /** Read on every call, since the service keeps this manager across start commands. */
    val isEnabled: Boolean
        get() = prefs.getBoolean(context.getString(R.string.sp_k_enable), context.resources.getBoolean(R.bool.sp_v_d_enable))

    init {
        haloView.onBehaviorListener = this
        haloView.addOnAttachStateChangeListener(AttachListener(this))
        updateAppList(ConfigReader(context).loadEntries())
        loadPreferences()
        updateLayoutParams(0, displayMetrics.heightPixels / 3)
    }

    fun loadPreferences() {
        val res = context.resources
        fun float(key: Int, default: Int) = prefs.getFloat(context.getString(key), ResourcesCompat.getFloat(res, default))
        fun bool(key: Int, default: Int) = prefs.getBoolean(context.getString(key), res.getBoolean(default))
        haloView.size = float(R.string.sp_k_size, R.fraction.sp_v_d_size)
        haloView.opacity = float(R.string.sp_k_opacity, R.fraction.sp_v_d_opacity)
        haloView.iconScale = float(R.string.sp_k_icon_scale, R.fraction.sp_v_d_icon_scale)
        haloView.spreadSpeed = float(R.string.sp_k_spread_speed, R.fraction.sp_v_d_spread_speed)
        haloView.haloColor = prefs.getInt(context.getString(R.string.sp_k_halo_color), res.getInteger(R.integer.sp_v_d_halo_color))
        edgeTouchRate = float(R.string.sp_k_edge_touch_rate, R.fraction.sp_v_d_edge_touch_rate)
        attractEdge = bool(R.string.sp_k_attract_edge, R.bool.sp_v_d_attract_edge)
        showPortrait = bool(R.string.sp_k_show_portrait, R.bool.sp_v_d_show_portrait)
        autoRotate = bool(R.string.sp_k_auto_rotate, R.bool.sp_v_d_auto_rotate)
        hideMultiInstance = bool(R.string.sp_k_hide_multi_instance, R.bool.sp_v_d_hide_multi_instance)
        haloView.hideMultiInstance = hideMultiInstance
        updateVisibility()
    }

    fun updateAppList(list: List<UserPkgName>) {
        synchronized(lock) {
            haloView.addClickAreas(list.map {
                LaunchIcon(it.pkgName, it.userId, it.extraInfo.isMultiInstance, LaunchIcon.ActionType.OPEN_APP)
            })
        }
    }

    /** Takes the ball off the window, also while it is still waiting to be put on. */
    fun scheduleRemove() {
        viewPending = false
        handler.sendEmptyMessage(2)
    }

    /** Sets the position and the size that the ball's state asks for. */
    fun updateLayoutParams(x: Int, y: Int) {
        haloParams.x = x
        haloParams.y = y
        fitSize()
        relayout()
    }

    /** Moves the window to the given position, kept inside the display, at the ball's current size. */
    fun moveTo(x: Int, y: Int) {
        fitSize()
        val maxX = Math.max(0, displayMetrics.widthPixels - haloParams.width)
        val maxY = Math.max(0, displayMetrics.heightPixels - haloParams.height)
        haloParams.x = Math.min(Math.max(x, 0), maxX)
        haloParams.y = Math.min(Math.max(y, 0), maxY)
        relayout()
    }

    private fun fitSize() {
        val full = haloView.realWidth.toInt() to haloView.realHeight.toInt()
        if (haloView.collapsed) {
            // only edgeTouchRate of the thickness stays; the far edges scroll their line into it
            val thickness = Math.max(1, (haloView.unSpreadWidth * edgeTouchRate).toInt())
            val side = haloView.attractOrientation
            haloParams.width = if (side % 2 == 0) thickness else full.first
            haloParams.height = if (side % 2 == 1) thickness else full.second
            haloView.scrollTo(if (side == 2) full.first - thickness else 0, if (side == 3) full.second - thickness else 0)
        } else {
            haloParams.width = full.first
            haloParams.height = full.second
            haloView.scrollTo(0, 0)
        }
    }

    private fun relayout() {
        if (haloView.isAttachedToWindow) windowManager.updateViewLayout(haloView, haloParams)
    }

    /**
     * Moves the ball to the nearest edge of the display and, with attract edge on, collapses it
     * into its edge line there.
     */
    fun snapToEdge(animate: Boolean = false) {
        val centerX = haloParams.x + haloParams.width / 2
        val centerY = haloParams.y + haloParams.height / 2
        // 0 left, 1 top, 2 right, 3 bottom, as attractOrientation counts them
        val gaps = intArrayOf(centerX, centerY, displayMetrics.widthPixels - centerX, displayMetrics.heightPixels - centerY)
        val side = gaps.indices.minByOrNull { gaps[it] }!!
        haloView.attractOrientation = side
        val x = if (side == 0) 0 else if (side == 2) displayMetrics.widthPixels else haloParams.x
        val y = if (side == 1) 0 else if (side == 3) displayMetrics.heightPixels else haloParams.y
        if (!animate) {
            moveTo(x, y)
            collapseAtEdge()
            return
        }
        val startX = haloParams.x
        val startY = haloParams.y
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener {
            moveTo(startX + ((x - startX) * it.animatedFraction).toInt(), startY + ((y - startY) * it.animatedFraction).toInt())
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = collapseAtEdge()
        })
        animator.start()
    }

    private fun collapseAtEdge() {
        if (!attractEdge) return
        haloView.spread = false
        haloView.hideToEdge()
        val side = haloView.attractOrientation
        moveTo(if (side == 2) displayMetrics.widthPixels else haloParams.x, if (side == 3) displayMetrics.heightPixels else haloParams.y)
    }

    fun setEdgeTouchRate(rate: Float) {
        edgeTouchRate = rate
        if (haloView.collapsed) snapToEdge(false)
    }

    /** Hides the ball in portrait unless it may show there. */
    fun updateVisibility() {
        val show = showPortrait || DisplayHelper.getInstance().isLandscape(context)
        haloView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Follows a configuration change: new display size, visibility and position. */
    fun refreshState() {
        displayMetrics = DisplayHelper.getInstance().screenMetrics(context)
        updateVisibility()
        keepRotation()
        if (attractEdge) snapToEdge(false) else moveTo(haloParams.x, haloParams.y)
    }

    private fun keepRotation() {
        if (autoRotate && Settings.System.canWrite(context))
            Settings.System.putInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
    }

    /** A drag moves the window by the reported deltas. */
    override fun onDragged(dx: Int, dy: Int) = moveTo(haloParams.x + dx, haloParams.y + dy)

    /** Spreading or folding changes the size; a folded ball goes back to its edge. */
    override fun onToggled() {
        if (!haloView.isSpread() && attractEdge) {
            snapToEdge(true)
        } else {
            moveTo(haloParams.x, haloParams.y)
        }
    }

    /** The end of a drag snaps to the nearest edge with attract edge on. */
    override fun onDragEnded() {
        if (attractEdge) snapToEdge(true)
    }

    /** The ball left its edge line: full size again. */
    override fun onCompleted() = moveTo(haloParams.x, haloParams.y)
}
