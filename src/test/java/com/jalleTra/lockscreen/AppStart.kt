/*
 * Drives the app under Robolectric starting from the launcher intent. Each screen is built through
 * setup(), laid out at the configured 360×640 dp screen and printed with its visible texts. The
 * drawn window is then saved as a PNG; at xhdpi that screen is 720×1280 px. The only link between
 * the two screens is the intro's Start tap: the main screen is whatever activity that tap started.
 */
package com.jalleTra.lockscreen

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start (README), not a test: it launches the app as the launcher would, prints what the intro
 * and main screens show, saves a PNG of each under target/, and taps Start in between.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The !! ends the run at once if the package has no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val intro = launch(launch)
        show("intro", intro)
        // Under Robolectric the click only records the next activity; the next line builds it by
        // hand.
        intro.findViewById<View>(R.id.startBtn)!!.performClick()
        show("main", launch(shadowOf(intro).nextStartedActivity))
    }

    /**
     * The class is loaded by name from the intent's component, so whichever activity the intent
     * targets is built, not a fixed type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        // Measuring, laying out and idling twice lets views that change in work posted after the
        // first pass be measured again before the snapshot.
        repeat(2) {
            root.measure(
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
            )
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
            // idleFor moves the main looper's clock ahead by 100 ms and runs the delayed messages
            // that fall due within it.
            shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(100))
        }
        println("== ${activity.javaClass.simpleName}: ${activity.title}")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and outputStream throws if the target
        // folder does not exist.
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // isShown is false when this view or any ancestor is hidden, so hidden texts are skipped
        // together with their whole subtree.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("   ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
