// Replacement for the FloatingView library, which no registry here serves (see README).
package jp.co.recruit_lifestyle.android.floatingview

interface FloatingViewListener {
    /** The view was released over the trash. */
    fun onFinishFloatingView()

    /** Every release of the view, at its screen position. */
    fun onTouchFinished(isFinishing: Boolean, x: Int, y: Int)
}
