// Replacement for the FloatingView library, which no registry here serves (see README): it puts
// views in overlay windows, lets a drag move them, shows a trash icon at the bottom of the screen
// while dragging, and tells its listener when a view is released, and when it is released over the trash.
package jp.co.recruit_lifestyle.android.floatingview

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.ImageView
import kotlin.math.hypot

class FloatingViewManager(private val context: Context, private val listener: FloatingViewListener) {

    /**
     * Empty here, and addViewToWindow ignores it; the library's Options set the view's shape,
     * margin and start position, while here every view starts at the safe inset's top-left.
     */
    class Options

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val views = ArrayList<View>()
    private val trashView = ImageView(context)
    private var trashShown = false
    private var fixedTrashIcon = 0
    private var actionTrashIcon = 0
    private var safeInsetRect = Rect()

    fun setFixedTrashIconImage(resId: Int) {
        fixedTrashIcon = resId
    }

    fun setActionTrashIconImage(resId: Int) {
        actionTrashIcon = resId
    }

    fun setSafeInsetRect(rect: Rect?) {
        safeInsetRect = rect ?: Rect()
    }

    fun addViewToWindow(view: View, options: Options) {
        val params = overlayParams(Gravity.TOP or Gravity.START, WindowManager.LayoutParams.WRAP_CONTENT)
        params.x = safeInsetRect.left
        params.y = safeInsetRect.top
        view.setOnTouchListener(DragListener(params))
        windowManager.addView(view, params)
        views.add(view)
    }

    fun removeAllViewToWindow() {
        showTrash(false, false)
        views.forEach { windowManager.removeViewImmediate(it) }
        views.clear()
    }

    private fun overlayParams(gravity: Int, size: Int): WindowManager.LayoutParams {
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        val params = WindowManager.LayoutParams(size, size, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT)
        params.gravity = gravity
        return params
    }

    /** The trash's square at the bottom centre of the screen. */
    private fun trashArea(): Rect {
        val metrics = context.resources.displayMetrics
        val size = trashSize()
        return Rect((metrics.widthPixels - size) / 2, metrics.heightPixels - size,
            (metrics.widthPixels + size) / 2, metrics.heightPixels)
    }

    private fun trashSize() = (TRASH_SIZE_DP * context.resources.displayMetrics.density).toInt()

    private fun showTrash(show: Boolean, over: Boolean) {
        if (show) {
            trashView.setImageResource(if (over) actionTrashIcon else fixedTrashIcon)
            if (!trashShown) windowManager.addView(trashView,
                overlayParams(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, trashSize()))
        } else if (trashShown) {
            windowManager.removeViewImmediate(trashView)
        }
        trashShown = show
    }

    private inner class DragListener(private val params: WindowManager.LayoutParams) : View.OnTouchListener {
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var startX = 0
        private var startY = 0
        private var dragging = false

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            val x = event.rawX.toInt()
            val y = event.rawY.toInt()
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    startX = params.x
                    startY = params.y
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    if (dragging || hypot(event.rawX - downX, event.rawY - downY) > touchSlop) {
                        dragging = true
                        params.x = startX + (event.rawX - downX).toInt()
                        params.y = startY + (event.rawY - downY).toInt()
                        windowManager.updateViewLayout(view, params)
                        showTrash(true, trashArea().contains(x, y))
                    }
                }
                // The view stays where it is let go; the library by default slides it to the
                // nearer side of the screen.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val finishing = dragging && trashArea().contains(x, y)
                    showTrash(false, false)
                    if (!dragging && event.actionMasked == MotionEvent.ACTION_UP) view.performClick()
                    listener.onTouchFinished(finishing, x, y)
                    if (finishing) listener.onFinishFloatingView()
                }
            }
            return true
        }
    }

    companion object {
        private const val TRASH_SIZE_DP = 72

        /** The activity's display-cutout safe insets; an empty Rect where there is no cutout. */
        fun findCutoutSafeArea(activity: Activity): Rect {
            val rect = Rect()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                activity.window.decorView.rootWindowInsets?.displayCutout?.let {
                    rect.set(it.safeInsetLeft, it.safeInsetTop, it.safeInsetRight, it.safeInsetBottom)
                }
            }
            return rect
        }
    }
}
