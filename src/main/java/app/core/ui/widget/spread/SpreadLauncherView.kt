/*
 * Draws a floating launcher as a ring that unfolds into a rounded panel of app icons and can slide
 * to a screen edge, where it becomes a short line. Two 0→1 ValueAnimators hold the visible state,
 * and onDraw reads their animatedValue. spreadAnimator runs forward to open the panel and in
 * reverse to close it. hideAnimator runs forward to hide at the edge and in reverse to come back.
 * The collapsed and spread flags decide which animator runs and which drawing branch is used.
 * clickAreas is filled by addClickAreas, with this app's own toggle entry at index 0, and its
 * row-major order is shared by the grid drawing, the size getters and the touch hit test. A tap on
 * a cell starts that app through launchApp, in a window sized from resource fractions; a launch
 * that fails drops the entry from the list and from the database.
 */
package app.core.ui.widget.spread

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Process
import android.os.UserHandle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast
import app.core.db.IconConfigDBHelper
import app.core.util.DisplayHelper
import app.core.util.UserHandleReflect
import app.model.LaunchIcon
import com.c4x.quickreplyplus.R

/**
 * Built only from code: the null attribute set and zero style mean no XML attributes are read, so
 * all configuration comes from resources and the public properties.
 */
class SpreadLauncherView(context: Context) : View(context, null, 0, 0) {

    /** Paints **/
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val haloPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val panelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Target [width, height] of the fully spread panel, copied from spreadWidth/spreadHeight at
     * fixed moments so that onDraw interpolates toward a target that stays fixed during an
     * animation.
     */
    private val spreadSize = arrayOf(0f, 0f)
    /**
     * [width, height] of the ring-only state; both equal 2 * size.
     */
    private val unSpreadSize = arrayOf(0f, 0f)
    /** Animation durations **/
    private var spreadDuration = 100L
        set(value) {
            field = value
            // The animator is lateinit and assigned in init; the property initializer does not
            // call this setter, so it first runs afterwards, from spreadSpeed or addClickAreas.
            spreadAnimator.duration = value
        }
    private var hideDuration = 300L
        set(value) {
            field = value
            hideAnimator.duration = value
        }
    /** Basic fields **/
    var size = 50f
        set(value) {
            // The panel geometry is derived from size, so both snapshots are refreshed. For
            // example, size 50 with 5 areas and the default iconSpace of 35 gives a spread size of
            // 370 x 235.
            field = value
            spreadSize[0] = spreadWidth
            spreadSize[1] = spreadHeight
            unSpreadSize[0] = unSpreadWidth
            unSpreadSize[1] = unSpreadHeight
            invalidate()
        }

    /**
     * the scale of icons. (0~1)
     */
    var iconScale = 0.8f
        set(value) {
            // Clamped: 1.5 becomes 1 and -0.2 becomes 0.
            field = Math.max(0f, Math.min(1f, value))
            invalidate()
        }

    /**
     * the alpha of icons. (0~255)
     */
    var iconAlpha = 130
    /**
     * the offset between icons.
     */
    var iconSpace = 35f

    /** ------------------ Getters ----------------------- **/

    private fun getIconLines(): Int {
        // Rows of the grid. With n cells per row, n - 1 rows are used when they hold every entry.
        // For 5 entries, n = 3 and 3 * 2 = 6 ≥ 5, so 2 rows; for 7 entries, 6 < 7, so 3 rows. An
        // empty list gives n = 1 and 0 rows.
        val line = getSquareCountPerLine()
        return if (line * (line - 1) < clickAreas.size) line else line - 1
    }

    /**
     * Smallest i with i * i ≥ count, which is the ceiling of the square root. Because it starts at
     * 1, an empty list still gives 1. Counts of 2 and 4 give 2; a count of 5 gives 3.
     */
    private fun getSquareCountPerLine(): Int {
        val len = clickAreas.size
        var i = 1
        while (true) {
            if (i * i >= len) {
                return i
            }
            i++
        }
    }

    /**
     * The height is read from the platform dimen by name. If the lookup throws (getIdentifier
     * yields 0 when the name is missing), the fallback of 100 pixels is kept.
     */
    private fun getStatusBarHeight(): Int {
        var result = 100
        try {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            result = resources.getDimensionPixelSize(resourceId)
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * Read once in init and then used as the top (and, in landscape, left) offset of the launch
     * bounds.
     */
    private val statusBarHeight: Int
    /**
     * Distance in pixels that a finger must move from the down point before the gesture counts as
     * a drag instead of a tap.
     */
    private val touchSlop: Int

    /**
     * Set the opacity of the ring.
     */
    var opacity = 0.4f
        set(value) {
            // At the default 0.4 the ring alpha is 102 and the halo alpha is 68. The floor of 15
            // keeps the halo faint but visible: opacity 0.05 gives a ring alpha of 12, and 12 * 2
            // / 3 = 8, which is raised to 15.
            field = Math.max(Math.min(value, 1f), 0f)
            ringPaint.alpha = (255 * field).toInt()
            haloPaint.alpha = Math.max(ringPaint.alpha * 2 / 3, 15)
            invalidate()
        }

    /**
     * set the color of halo.
     * halo means a lightly ring as a halo around the ring
     */
    var haloColor = context.resources.getInteger(R.integer.sp_v_d_halo_color)
        set(value) {
            if (value == field) return
            field = value
            // Paint.setColor also replaces the alpha with the color's own alpha, so the halo alpha
            // is derived again from the ring right after.
            haloPaint.color = value
            haloPaint.alpha = Math.max(ringPaint.alpha * 2 / 3, 15)
            invalidate()
        }

    /**
     * The color of icons panel.
     */
    var panelColor = context.resources.getInteger(R.integer.sp_v_d_panel_color)
        set(value) {
            if (value == field) return
            field = value
            panelPaint.color = value
            // The base alpha is kept apart from panelPaint because onDraw overwrites
            // panelPaint.alpha each frame with this base scaled by the animation progress.
            panelAlpha = Color.alpha(value)
            invalidate()
        }
    /**
     * Declared after panelColor so that its initializer reads the colour already in place. Later
     * changes arrive through the panelColor setter.
     */
    private var panelAlpha = Color.alpha(panelColor)
    /**
     * ring width
     */
    var ringWidth = 15f
        set(value) {
            if (value == field) return
            // The early-return check compares the incoming value before the clamp to 4. The halo
            // width follows: 15 passes 13 to the halo setter, which stores max(13 * 0.8, 3) =
            // 10.4.
            field = Math.max(value, 4f)
            ringPaint.strokeWidth = field
            haloWidth = field - 2f // ring line width - 2
            invalidate()
        }

    /**
     * ring color
     */
    var ringColor = context.resources.getInteger(R.integer.sp_v_d_ring_color)
        set(value) {
            if (value == field) return
            field = value
            ringPaint.color = value
            // Setting the color resets the alpha, so the current opacity is applied again.
            ringPaint.alpha = (255 * opacity).toInt()
            invalidate()
        }

    /**
     * The width of halo, this value must be less than ring width
     */
    private var haloWidth = Math.max(ringWidth * 0.8f, 3f)
        set(value) {
            if (value == field) return
            // The value is scaled once more, so the stored halo width is 80% of what the caller
            // passes, never below 3. The initial value, max(15 * 0.8, 3) = 12, does not go through
            // this setter.
            field = Math.max(value * 0.8f, 3f)
            haloPaint.strokeWidth = field
        }
    /**
     * If set true, the ring and the halo will present at the edge in winking state.
     * Else, only ring present.
     */
    var haloAtEdge = false
        set(value) {
            if (value == field) return
            field = value
            invalidate()
        }
    /** The side of the closest edge if attracted: 0 left, 1 top, 2 right, 3 bottom */
    var attractOrientation: Int = 0
    /**
     * Picks the drawing in onDraw: a grid of rows when true, a single sliding row when false.
     * addClickAreas sets it to true, and a failed launch computes it again.
     */
    private var gridLayout = false
    /**
     * Set before hideAnimator starts and cleared before it reverses. While it is true, onDraw
     * keeps drawing the edge state even after the animator ends.
     */
    @JvmField var collapsed = false
    /**
     * Receives onCompleted from onTapSpread, onDragged deltas during a drag and onDragEnded when a
     * drag finishes.
     */
    var onBehaviorListener: BehaviorListener? = null

    /**
     * Read by the own entry's onLaunch callback to toggle the panel; only this read is
     * synchronized on the view.
     */
    @Synchronized
    fun isSpread(): Boolean {
        return spread
    }
    /**
     * Whether the direct open action launches the first click area instead of the second.
     */
    var iconReverse = false
        set(value) {
            field = false
        }

    /**
     * spread this launcher
     */
    var spread = false
        set(value) {
            // The guard keeps repeated assignments of the same value from restarting the animator.
            if (value == field) return
            field = value
            if (value) {
                // The snapshots are refreshed before either direction so that the panel targets
                // the current entry count.
                spreadSize[0] = spreadWidth
                spreadSize[1] = spreadHeight
                unSpreadSize[0] = unSpreadWidth
                unSpreadSize[1] = unSpreadHeight
                // Plays 0→1 to open the panel.
                spreadAnimator.start()
            } else {
                spreadSize[0] = spreadWidth
                spreadSize[1] = spreadHeight
                unSpreadSize[0] = unSpreadWidth
                unSpreadSize[1] = unSpreadHeight
                // reverse() runs from the current fraction back to 0, so a panel still opening
                // closes from where it is.
                spreadAnimator.reverse()
            }
        }

    /** ---------------- Button state ----------------------- **/
    /**
     * whether to directly open the app if the count of click areas is 2.
     */
    var directOpen = context.resources.getBoolean(R.bool.sp_v_d_direct_open)
    /**
     * Whether hide multi instance apps.
     * If enabled, the launched instances are excluded from the recent tasks.
     */
    var hideMultiInstance = context.resources.getBoolean(R.bool.sp_v_d_hide_multi_instance)
    /**
     * Window size fractions for landscape; launchApp multiplies them by the shorter screen side.
     */
    var formWidthRatio: Float
    var formHeightRatio: Float
    /**
     * The same fractions for portrait.
     */
    var formWidthRatioVertical: Float
    var formHeightRatioVertical: Float
    /**
     * Its 0→1 value drives the panel growth, the icon fade and the shrinking inner halo.
     */
    private lateinit var spreadAnimator: ValueAnimator
    /**
     * Its 0→1 value drives the move to the edge and the change from ring to line.
     */
    private lateinit var hideAnimator: ValueAnimator
    /**
     * Initialize some values
     */
    init {

        val vc = ViewConfiguration.get(context)
        // Scaled for screen density by ViewConfiguration.
        touchSlop = vc.scaledTouchSlop


        /// 代码获取属性值
        var formWidthRatio:Float? = null
        // Resources.getFloat exists only from API 29, so older versions read the raw TypedValue.
        // Only a TYPE_FLOAT value is accepted; any other type, or an exception, yields null.
        if (android.os.Build.VERSION.SDK_INT < 29)
            formWidthRatio =context.resources.let {res->
                try{
                    var typedValue = TypedValue()
                    res.getValue(R.fraction.sp_v_d_form_w, typedValue, true)
                    if (typedValue.type == TypedValue.TYPE_FLOAT) typedValue.float
                    else null
                }catch (ex:Exception){
                    ex.printStackTrace()
                    null
                }
            }
        else
            formWidthRatio =context.resources.getFloat(R.fraction.sp_v_d_form_w)

        // A missing or non-float value makes the constructor throw, so this resource must exist as
        // a float.
        this.formWidthRatio = formWidthRatio ?: throw Exception("not found")


        /// 代码获取属性值
        var formHeightRatio:Float? = null
        if (Build.VERSION.SDK_INT < 29)
            formHeightRatio = context.resources.let { res ->
                try {
                    var typedValue = TypedValue()
                    res.getValue(R.fraction.sp_v_d_form_h, typedValue, true)
                    if (typedValue.type == TypedValue.TYPE_FLOAT) typedValue.float
                    else null
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    null
                }
            }
        else
            formHeightRatio = context.resources.getFloat(R.fraction.sp_v_d_form_h)
        this.formHeightRatio = formHeightRatio ?: throw Exception("not found")


        // The portrait fractions use the _v resources with the same two lookups, and they throw
        // from the constructor in the same way when absent.
        var formWidthRatioVertical_: Float? = null
        formWidthRatioVertical_ = if (Build.VERSION.SDK_INT < 29) {
            context.resources.let { res ->
                try {
                    val typedValue = TypedValue()
                    res.getValue(R.fraction.sp_v_d_form_w_v, typedValue, true)
                    if (typedValue.type == TypedValue.TYPE_FLOAT) typedValue.float else null
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    null
                }
            }
        } else {
            context.resources.getFloat(R.fraction.sp_v_d_form_w_v)
        }
        formWidthRatioVertical = formWidthRatioVertical_ ?: throw Exception("not found")


        var formHeightRatioVertical_: Float? = null
        formHeightRatioVertical_ = if (Build.VERSION.SDK_INT < 29) {
            context.resources.let { res ->
                try {
                    val typedValue = TypedValue()
                    res.getValue(R.fraction.sp_v_d_form_h_v, typedValue, true)
                    if (typedValue.type == TypedValue.TYPE_FLOAT) typedValue.float else null
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    null
                }
            }
        } else {
            context.resources.getFloat(R.fraction.sp_v_d_form_h_v)
        }
        formHeightRatioVertical = formHeightRatioVertical_ ?: throw Exception("not found")
        // Read once; later changes to the status bar height are not picked up.
        statusBarHeight = getStatusBarHeight()
        // ring
        ringPaint.color = ringColor
        ringPaint.alpha = (255 * opacity).toInt()
        ringPaint.strokeWidth = ringWidth
        ringPaint.style = Paint.Style.STROKE
        ringPaint.strokeCap = Paint.Cap.ROUND
        // halo
        haloPaint.color = haloColor
        // Unlike the opacity setter, no floor of 15 is applied here; at the default opacity the
        // value is 68 either way.
        haloPaint.alpha = ringPaint.alpha * 2 / 3
        haloPaint.strokeWidth = haloWidth
        haloPaint.style = Paint.Style.STROKE
        haloPaint.strokeCap = Paint.Cap.ROUND
        // panel
        panelPaint.color = panelColor
        /** ---- 展开 ----- **/
        spreadAnimator = ValueAnimator.ofFloat(0f, 1f)
        // The starting duration is 100 ms; addClickAreas and spreadSpeed later replace it with a
        // duration that depends on the entry count.
        spreadAnimator.duration = spreadDuration
        spreadAnimator.addListener(BehaviorToggleListener(this))
        spreadAnimator.addUpdateListener(GlowInvalidator(this))
        /** ----- 收起 ----- **/
        hideAnimator = ValueAnimator.ofFloat(0f, 1f)
        // hideToEdge plays this animator forward and collapse reverses it.
        hideAnimator.duration = hideDuration
        hideAnimator.addListener(BehaviorEndListener(this))
        hideAnimator.addUpdateListener(GlowInvalidator(this))
    }
    /**
     * Screen coordinates of the touch-down, used to measure the distance against touchSlop.
     */
    var downRawX = 0f
    var downRawY = 0f
    /**
     * Screen coordinates of the previous event, so each drag report carries only the movement
     * since then.
     */
    var lastRawX = 0f
    var lastRawY = 0f
    /**
     * True from ACTION_DOWN until movement passes the slop; at ACTION_UP it decides between a tap
     * and the end of a drag.
     */
    var tapPending = false

    /**
     * Called on a tap while collapsed. With directSpread, the hide state is finished at once: if
     * the animator is still running it is ended, otherwise onCompleted is sent. The play time is
     * then reset to 0 and the panel opens directly. Without directSpread, the ring animates back
     * from the edge instead. From onTouchEvent the hide animator is always idle here, because
     * touches are ignored while it runs.
     */
    fun onTapSpread(){
        if (directSpread) {
            if (collapsed) {
                collapsed = false
                if (hideAnimator.isRunning) {
                    hideAnimator.end()
                } else {
                    onBehaviorListener?.onCompleted()
                }
                hideAnimator.currentPlayTime = 0
                spread = true
            }
        } else {
            collapse()
        }
    }

    /**
     * Chooses what a tap on the hidden launcher does: open the panel straight away when true,
     * animate back to the ring when false.
     */
    var directSpread = true
    var spreadSpeed = 1F
        set(value) {
            // Clamped to 0.25..2, and a larger value means longer durations: 0.5 gives a 150 ms
            // hide, 2 gives 600 ms.
            field = Math.min(Math.max(0.25F, value), 2.0F)
            spreadDuration = computeStagger(field)
            hideDuration = (field * 300).toLong()
        }

    /**
     * Replaces the whole list. The old entries are recycled first, then this app's own entry is
     * placed at index 0 ahead of the given ones. The duration, the snapshots and the grid mode are
     * then refreshed, all of which depend on the count.
     */
    fun addClickAreas(clickAreas: List<LaunchIcon>) {
        if (this.clickAreas.size > 0) {
            for (area in this.clickAreas) {
                area.recycle()
            }
            this.clickAreas.clear()
            if (iconReverse)
                iconReverse = false // 调用recycle方法后置为再添加
        }
        // The entry for this app's package is the one that onDraw draws as the ring instead of a
        // bitmap.
        val launcherIcon = LaunchIcon(context.packageName, 0, false, LaunchIcon.ActionType.CUSTOMER)
        // Tapping this entry in the open panel toggles the spread state.
        launcherIcon.onLaunch = { spread = !isSpread() }
        this.clickAreas.add(launcherIcon)
        this.clickAreas.addAll(clickAreas)
        // The stagger depends on the entry count, so it is computed again after the list changes.
        spreadDuration = computeStagger(spreadSpeed)
        spreadSize[0] = spreadWidth
        spreadSize[1] = spreadHeight
        unSpreadSize[0] = unSpreadWidth
        unSpreadSize[1] = unSpreadHeight
        gridLayout = true
        invalidate()
    }

    /**
     * Scales the bitmap to an iconSize square and centres it in the 2 * size cell at the current
     * canvas origin, then undoes the translation. For example, a 200 x 200 bitmap with size 50 and
     * iconScale 0.8 gives an 80 px icon at offset (100 - 80) / 2 = 10.
     */
    private fun drawIcon(canvas: Canvas, origin: Bitmap, iconSize: Float, alpha: Int) {
        val sx = iconSize / origin.width.toFloat()
        val sy = iconSize / origin.height.toFloat()
        val m = Matrix()
        m.postScale(sx, sy)
        // icons scaled below one pixel are not drawn
        if (origin.width * sx < 1 || origin.height * sy < 1) return
        // A new scaled bitmap is made on every draw, with filtering on, and recycled once it has
        // been drawn.
        val newBitmap = Bitmap.createBitmap(origin, 0, 0, origin.width, origin.height, m, true)
        val bounds = Rect(0, 0, newBitmap.width, newBitmap.height)
        val vAlign = (size * 2 - newBitmap.height) / 2f
        val hAlign = (size * 2 - newBitmap.width) / 2f
        canvas.translate(hAlign, vAlign)
        iconPaint.alpha = alpha
        canvas.drawBitmap(newBitmap, bounds, bounds, iconPaint)
        canvas.translate(-hAlign, -vAlign)
        newBitmap.recycle()
    }

    /**
     * Called each time the entry list or spreadSpeed changes, and the result goes to
     * spreadDuration.
     */
    private fun computeStagger(speed: Float): Long {
        // 100 ms per step times (icons on the first line - 1). At speed 1, with 5 areas and 3 per
        // line, this gives 100 * (3 - 1) = 200 ms. With only the own entry, or none yet, it gives 0.
        return speed.times(100).toLong()
                .times(Math.max(Math.min(clickAreas.size, getSquareCountPerLine()) - 1, 0))
    }

    /**
     * Starts the hide animation: the ring moves to the attracted edge and turns into a line there.
     */
    fun hideToEdge() {
        // The guard keeps a repeated call from restarting the hide animation.
        if (collapsed) return
        // Set before the animator starts so that onDraw holds the final edge line after the
        // animation ends.
        collapsed = true
        hideAnimator.start()
    }

    fun collapse() {
        if (!collapsed) return
        collapsed = false
        // Plays the hide animation back from 1 to 0. Once it ends, collapsed is false and the
        // animator is idle, so onDraw draws the plain ring again.
        hideAnimator.reverse()
    }

    /**
     * Row-major order, with index 0 being the own entry after addClickAreas. Touch positions map
     * to indices in this order. Changing it directly skips the recomputation that addClickAreas
     * does.
     */
    @JvmField var clickAreas: MutableList<LaunchIcon> = ArrayList()

    /**
     * Starts the entry at pos in a window with the bounds computed below. On success it closes the
     * panel. On failure it removes the entry, closes the panel and recomputes the layout. A
     * package with no launch intent fails without a toast; an exception shows one.
     */
    private fun launchApp(pos: Int) {
        val launchIcon = clickAreas[pos]
        val displayMetrics = resources.displayMetrics
        // The shorter screen side is used, so the window is sized the same in both orientations.
        val rectMax = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels)
        val isLandscape = DisplayHelper.getInstance().isLandscape(context)
        // For example, in portrait with a 1080 px short side, a 60 px status bar and fractions of
        // 0.9 and 0.5, the bounds are (0, 60, 972, 510).
        val rect = if (isLandscape)
            Rect(statusBarHeight, statusBarHeight, (rectMax *formWidthRatio).toInt(),
                    ((rectMax - statusBarHeight) * formHeightRatio).toInt())
        else
            Rect(0, statusBarHeight, (rectMax * formWidthRatioVertical).toInt(),
                    ((rectMax - statusBarHeight) * formHeightRatioVertical).toInt())

        var result = false

        try {
            val intent = context.packageManager.getLaunchIntentForPackage(launchIcon.packageName)
            if (intent != null) {
                val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                val launchOptions = ActivityOptions.makeBasic()
                var uid: Int
                // windowing mode 5: freeform window
                val setLaunchWindowingMode = ActivityOptions::class.java.getMethod("setLaunchWindowingMode", Int::class.javaPrimitiveType)
                setLaunchWindowingMode.invoke(launchOptions, 5)
                launchOptions.setLaunchBounds(rect) // 分屏窗口大小

                try {
                    // The uid for the entry's user; if it cannot be worked out, the uid of this
                    // process is used.
                    uid = UserHandleReflect.uidForUser(launchIcon.userId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    uid = Process.myUid()
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                // LaunchIcon.userId is compared against the hash code of the current user handle.
                val userId = Process.myUserHandle().hashCode()
                // Entries of the current user start through startActivity with the window options.
                // Entries of another user go through LauncherApps with a handle built from uid.
                if (launchIcon.userId == userId) {
                    if (launchIcon.isMultiInstance) {
                        // Multi-instance entries open as an extra task next to existing ones. They
                        // can also be kept out of recents.
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT)
                        if (hideMultiInstance) intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    }
                    context.startActivity(intent, launchOptions.toBundle())
                } else {
                    launcherApps.startMainActivity(intent.component, UserHandle.getUserHandleForUid(uid), launchOptions.launchBounds, launchOptions.toBundle())
                }
                // Runs only after a start call has returned without throwing.
                spread = false
                result = true
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Toast.makeText(context, R.string.toast_launch_failed, Toast.LENGTH_LONG).show()
        }

        // A failed launch removes the entry from memory and deletes every config row that has the
        // same package name.
        if (!result) {
            clickAreas[pos].recycle()
            clickAreas.removeAt(pos)
            spread = false
            // remove from database
            val dbHelper = IconConfigDBHelper(context)
            dbHelper.writableDatabase.use { db ->
                try {
                    db.delete("config", "package_name=?", arrayOf(launchIcon.packageName))
                } catch (e: Exception) { // no found
                    e.printStackTrace()
                }
            }
            // Both values depend on the count. For example, 3 entries left gives 2 per row and 3 >
            // 2, so the grid stays; 2 entries gives 2 per row and 2 > 2 is false, so the
            // single-row drawing is used.
            spreadDuration = computeStagger(spreadSpeed)
            gridLayout = clickAreas.size > getSquareCountPerLine()
        }
    }

    /**
     * Returns the real size of this view if spread state.
     */
    val realWidth: Float get() = if (spread) spreadWidth else unSpreadWidth
    val realHeight: Float get() = if (spread) spreadHeight else unSpreadHeight
    /**
     * Cells times 2 * size plus one gap between each pair. With size 50, iconSpace 35 and 5
     * entries: 3 * 100 + 2 * 35 = 370.
     */
    val spreadWidth: Float get() = (size * 2 * getSquareCountPerLine()).toFloat() + iconSpace * (getSquareCountPerLine() - 1)
    /**
     * Rows use the same rule: 2 rows give 2 * 100 + 35 = 235.
     */
    val spreadHeight: Float get() = (size * 2 * getIconLines()).toFloat() + iconSpace * (getIconLines() - 1)
    /**
     * The unspread view is a square with sides of 2 * size.
     */
    val unSpreadWidth: Float get() = unSpreadHeight
    val unSpreadHeight: Float get() = size.times(2F)

    /**
     * A wrap of invalidate, it skips invalidation while detached from window.
     */
    override fun invalidate() {
        // This also drops the invalidations that setters trigger during construction and before
        // attachment.
        if (!isAttachedToWindow) return
        super.invalidate()
    }

    /** ------------------ Draw -------------------------- */

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        // The hide drawing comes before any spread drawing, both while the animation runs and
        // while the launcher stays collapsed.
        if (hideAnimator.isRunning || collapsed) {
            val animatedValue = hideAnimator.animatedValue as Float
            // 0~0.8: the ring moves to the attracted edge and shrinks, 0.8~1: it turns into a line along the edge
            if (animatedValue <= 0.8f) {
                // ring and halo
                val xx = Math.max(animatedValue - 0.3f, 0f) / 0.7f
                val xy = Math.min(animatedValue / 0.3f, 1f)
                val haloXY = 1f - xy
                val shrink = 1f - xx
                val radius = Math.max((size - ringWidth / 2f) * shrink, ringWidth).times(iconScale)
                val xyRadius = radius - 2f // 适当调整大小
                val fixRadius = haloXY * xyRadius
                val valX = shrink * size // size ~ 0
                // Only orientations 0 to 3 draw the ring; any other value leaves it undrawn during
                // this phase.
                when (attractOrientation) {
                    0 -> { // left
                        canvas.drawCircle(valX, size, radius, ringPaint)
                    }
                    1 -> { // top
                        canvas.drawCircle(size, valX, radius, ringPaint)
                    }
                    2 -> { // right
                        val px = size * 2 - valX
                        canvas.drawCircle(px, size, radius, ringPaint)
                    }
                    3 -> { // bottom
                        val py = size * 2 - valX
                        canvas.drawCircle(size, py, radius, ringPaint)
                    }
                }
                // The halo shrinks from xyRadius to 0 over the first 0.3 and is not drawn after
                // that.
                if (animatedValue <= 0.3f) {
                    canvas.drawCircle(size, size, fixRadius, haloPaint)
                }

            } else {
                // ring and halo
                val half = ringWidth / 2f // 外延
                // The factor 5v - 4 runs from 0 at 0.8 to 1 at 1. With size 50 and ringWidth 15,
                // at 0.9 the line runs from 28.75 to 63.75.
                val xx = (size - half).times(animatedValue.times(5f) - 4f)
                val x1 = size - half - xx + half
                val x2 = size - half + xx

                when (attractOrientation) {
                    0 -> { // left
                        canvas.drawLine(half, x1, half, x2, ringPaint)
                        if (haloAtEdge) canvas.drawLine(half, x1, half, x2, haloPaint)
                    }
                    1 -> { // top
                        canvas.drawLine(x1, half, x2, half, ringPaint)
                        if (haloAtEdge) canvas.drawLine(x1, half, x2, half, haloPaint)
                    }
                    2 -> { // right
                        // The line is inset by half the stroke width so the stroke stays inside
                        // the view.
                        val ppx = 2 * size - half
                        canvas.drawLine(ppx, x1, ppx, x2, ringPaint)
                        if (haloAtEdge) canvas.drawLine(ppx, x1, ppx, x2, haloPaint)
                    }
                    3 -> { // bottom
                        val py = 2 * size - half
                        canvas.drawLine(x1, py, x2, py, ringPaint)
                        if (haloAtEdge) canvas.drawLine(x1, py, x2, py, haloPaint)
                    }
                }
            }
            // While collapsed, neither the panel nor the icons are drawn.
            return
        }

        // normal circle
        if ((spread || spreadAnimator.isRunning).not()) {
            drawRingCircle(canvas, size, size)
            return
        }

        // Grid mode: the panel grows over the first 40% of the animation and the icons fade in
        // over the last 60%. At 0.7, the panel is full and the icons are at half alpha.
        if (gridLayout) {
            val animatedValue = spreadAnimator.animatedValue as Float
            val panelValue = Math.min(animatedValue / 0.4f, 1f)
            val iconValue = Math.max(0f, animatedValue - 0.4f) / 0.6f
            panelPaint.alpha = (panelAlpha * panelValue).toInt()
            // The panel never becomes smaller than the ring square.
            val w = Math.max(spreadSize[0] * panelValue, unSpreadSize[0])
            val h = Math.max(spreadSize[1] * panelValue, unSpreadSize[1])
            // A corner radius equal to size makes a panel of ring height fully round at both ends.
            canvas.drawRoundRect(RectF(0f, 0f, w, h), size, size, panelPaint)
            // The ring fills the top-left cell, which belongs to the own entry at index 0.
            drawRingCircle(canvas, size, size)
            val lineHeight = size * 2f + iconSpace
            for (line in 0 until getIconLines()) {
                val countPerLine = getSquareCountPerLine()
                // Each row takes countPerLine entries starting at row * countPerLine, and the last
                // row may be shorter. With 5 entries and 3 per row: row 0 holds 0..2 and row 1
                // holds 3..4.
                val lineAreas = if (line > 0) {
                    val startIndex = line * countPerLine
                    val endIndex = Math.min(countPerLine + startIndex, clickAreas.size)
                    clickAreas.subList(Math.max(0, startIndex), endIndex)
                } else {
                    clickAreas.subList(0, Math.min(countPerLine, clickAreas.size))
                }
                val iconSize = size * iconScale * 2f
                val alpha = (iconAlpha * iconValue).toInt()
                var length = 0f
                for (i in lineAreas.indices) {
                    if (i != 0) {
                        canvas.translate(iconSpace, 0f)
                        length += iconSpace
                    }
                    // The own entry gets no bitmap because the ring drawn above already fills its
                    // cell.
                    if (lineAreas[i].packageName != context.packageName) {
                        drawIcon(canvas, lineAreas[i].getBitmap(context), iconSize, alpha)
                    }
                    canvas.translate(size * 2f, 0f)
                    length += size * 2f
                }
                // Returns to the row start and moves down one row for the next row.
                canvas.translate(-length, 0f)
                canvas.translate(0f, lineHeight)
            }
        } else {
            val animateValue = spreadAnimator.animatedValue as Float
            val w = Math.max(spreadSize[0] * animateValue, unSpreadSize[0])
            val h = unSpreadSize[1]
            panelPaint.alpha = (panelAlpha * animateValue).toInt()
            canvas.drawRoundRect(RectF(0f, 0f, w, h), size, size, panelPaint)
            // Single-row mode: the whole row starts one panel width to the left and slides right
            // as the value goes from 0 to 1, so slots still at negative x are off the view.
            val widthSpread = spreadSize[0] * animateValue
            // Move the canvas from (right-top) to (top-right)
            canvas.translate(-spreadSize[0], 0f)// right-top
            canvas.translate(widthSpread, 0f) // top-right
            var curX = 0f
            var firstIsIcon = true
            for (i in clickAreas.indices) {
                if (clickAreas[i].packageName == context.packageName) {
                    val realX = widthSpread + curX - spreadSize[0]
                    // While the own entry's slot is still left of the view, the canvas is shifted
                    // back to draw its ring at x 0, which keeps the ring in place while the icons
                    // slide in.
                    if (realX < 0) {
                        canvas.translate(-realX, 0F)// back to lefttop
                        drawRingCircle(canvas, size, size)
                        canvas.translate(realX, 0F)
                    } else {
                        drawRingCircle(canvas, size, size)
                    }
                    canvas.translate(size * 2 + iconSpace, 0f)
                    curX += size * 2 + iconSpace
                    // When the own entry comes first, the index-0 icon branch below is never used.
                    if (i == 0) firstIsIcon = false // 本身就是第一个
                } else {
                    val realX = curX + widthSpread - spreadSize[0]
                    // An icon grows and fades in as its slot comes into view, reaching full size
                    // once a whole cell is visible. With size 50 and iconSpace 35 a cell is 135
                    // px, so realX 67.5 gives 0.5: a 40 px icon with alpha 65.
                    var iconAnimateValue = Math.min(1f, Math.max(0f, realX) / (size * 2 + iconSpace))
                    // Slots still fully to the left are only stepped over, except index 0, which
                    // is always drawn.
                    if (i > 0 && realX <= 0) {
                        canvas.translate(size * 2 + iconSpace, 0f)
                    } else {
                        if (i == 0 && firstIsIcon) {
                            // When the first entry is an app rather than the ring, its progress
                            // counts from one cell further left, so it shows earlier.
                            iconAnimateValue = Math.min(1f, Math.max(0f, realX + size * 2 + iconSpace) / (size * 2 + iconSpace))
                        }
                        drawIcon(canvas, clickAreas[i].getBitmap(context),
                                 size * iconScale * 2f * iconAnimateValue, (iconAnimateValue * iconAlpha).toInt())
                        canvas.translate(size * 2 + iconSpace, 0f)
                    }
                    curX += size * 2 + iconSpace
                }
            }

        }
    }

    /**
     * Draw ring and halo around this view center in circle style.
     * By default, the center is the view center.
     */
    private fun drawRingCircle(canvas: Canvas, centerX: Float, centerY: Float) {
        // The halo stays at radius - 2 until the spread animation is halfway, then shrinks to 0 at
        // the end. With size 50, ringWidth 15 and iconScale 0.8, the radius is 34 and the halo is
        // 16 at 0.75.
        val animatedValue = spreadAnimator.animatedValue as Float
        val haloValue = Math.max(0f, animatedValue - 0.5f) // 0~0.5
        val radius = (size - ringWidth / 2f) * iconScale
        val haloRadius = (1 - haloValue * 2f) * (radius - 2) // 适当调整大小
        // -- icon ring
        canvas.drawCircle(centerX, centerY, radius, ringPaint)
        if (haloRadius > 0) {
            canvas.drawCircle(centerX, centerY, haloRadius, haloPaint) // 内部小圆
        }
    }

    //** ------------------ ONTOUCH -------------------------- */

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false

        if (hideAnimator.isRunning) { // 动画执行中
            // Prevent click during animation playing.
            return false
        }
        when (event.actionMasked) {
            // Once movement passes the slop, the tap is cancelled and each move reports its change
            // since the previous event. While collapsed the move is not reported and the event is
            // not consumed.
            MotionEvent.ACTION_MOVE -> {
                val distance = Math.hypot((event.rawX - downRawX).toDouble(), (event.rawY - downRawY).toDouble()).toFloat()
                if (distance > touchSlop) {
                    tapPending = false

                    if (collapsed) return false
                    val dx = event.rawX - lastRawX
                    val dy = event.rawY - lastRawY
                    onBehaviorListener?.onDragged(dx.toInt(), dy.toInt())
                }
            }
            MotionEvent.ACTION_DOWN -> {
                // Start of a gesture: the down point is recorded and a tap is assumed until
                // movement says otherwise.
                downRawX = event.rawX
                downRawY = event.rawY
                tapPending = true
            }
            MotionEvent.ACTION_UP -> {
                // A tap is acted on only if no drag happened; otherwise the end of the drag is
                // reported.
                if (tapPending) {
                    if (collapsed) {
                        onTapSpread()
                    } else {
                        val downX = event.x
                        val downY = event.y
                        // Any list built by addClickAreas holds at least the own entry, so this
                        // throws only when addClickAreas was never called.
                        if (clickAreas.size == 0) throw Exception("====You have not register click areas!")
                        // 展开或收起
                        if (clickAreas.size == 2 && directOpen) {
                            if (iconReverse) {
                                launchApp(0)
                            } else {
                                launchApp(1)
                            }
                        } else if (spread.not()) {
                            spread = true
                        } else { // 矩阵展开时
                            // Hit test: each cell is 2 * size + iconSpace wide, shifted by half a
                            // gap. With size 50 and iconSpace 35, a touch at (150, 40) gives
                            // column (150 + 17.5) / 135 = 1 and row 0, so pos 1 with 3 per row. A
                            // touch at (300, 180) gives pos 5, which is past 5 entries, so the
                            // panel closes.
                            val lineWidth = iconSpace / 2f
                            val squareWidth = size * 2 + iconSpace
                            val row = ((lineWidth + downY) / squareWidth).toInt()
                            val column = ((downX + lineWidth) / squareWidth).toInt()
                            val pos = row * getSquareCountPerLine() + column
                            if (pos > clickAreas.size - 1) { // 点击区域外
                                spread = false
                            } else {
                                // OPEN_APP entries go through launchApp; any other entry, such as
                                // the own toggle entry, runs its callback if it has one.
                                if (clickAreas[pos].actionType == LaunchIcon.ActionType.OPEN_APP) {
                                    launchApp(pos)
                                } else {
                                    clickAreas[pos].onLaunch?.invoke()
                                }
                            }
                        }
                    }
                } else {
                    onBehaviorListener?.onDragEnded()
                }
                // Cleared so that the next gesture starts fresh.
                tapPending = false
            }
        }
        // Updated on every consumed event so that drag deltas stay incremental.
        lastRawX = event.rawX
        lastRawY = event.rawY
        // Consuming the event keeps this view receiving the rest of the gesture.
        return true
    }
}
