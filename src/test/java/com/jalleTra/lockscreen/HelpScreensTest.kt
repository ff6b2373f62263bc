/*
 * Checks the image lists of the help and tutorial screens and the rows that show them. Before each
 * test a JSON document is written to a temporary file and its path is set in the
 * firebase.database.file property. Each test expects the listed images to come from that document.
 * listed() idles the looper and then reads the adapter's private list by reflection.
 */
package com.jalleTra.lockscreen

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalleTra.lockscreen.adapters.ImagesRecyclerAdapter
import com.jalleTra.lockscreen.ui.TileActivity
import com.jalleTra.lockscreen.ui.TileHelpActivity
import com.jalleTra.lockscreen.ui.TutorialActivity
import com.jalleTra.lockscreen.ui.WidgetHelpActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Native graphics make the PNG encoding and decoding below run for real.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HelpScreensTest : AppTestCase() {

    @get:Rule
    val files = TemporaryFolder()

    @Before
    fun setUp() {
        // Android creates Picasso's provider from its manifest entry; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
        // The tile keys come in the order 10, 2, name, so the order the tile help uses shows in
        // its result. Widget and tutorial each hold an old and a new part, so each test shows
        // which part its screen reads.
        database("""{"tile": {"10": "t10", "2": "t2", "name": "tname"},
            "tutorial": {"new": ["n0", "n1"], "old": ["o0"]}, "widget": {"old": {"1": "o1"}, "new": {"1": "w1"}}}""")
    }

    private fun database(json: String) {
        val file = files.newFile()
        file.writeText(json)
        // The property is set last, so it only points at a file whose text is already written.
        System.setProperty("firebase.database.file", file.path)
    }

    @Suppress("UNCHECKED_CAST")
    private fun listed(activity: Activity): List<String> {
        // Idling first lets loading work posted to the main looper fill the adapter.
        idle()
        val adapter = activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!
        // imagesList is private, so reflection reads it, and the cast to a list of strings is
        // unchecked.
        return ImagesRecyclerAdapter::class.java.getDeclaredField("imagesList").run {
            isAccessible = true
            get(adapter)
        } as List<String>
    }

    @Test
    fun tileScreenOpensTheTileHelpInKeyOrder() {
        val tile = Robolectric.buildActivity(TileActivity::class.java).setup().get()
        tile.findViewById<View>(R.id.addTileBtn).performClick()
        // The help screen is built from the intent the tile screen started, so any extras in it
        // carry over.
        val help = Robolectric.buildActivity(TileHelpActivity::class.java, shadowOf(tile).nextStartedActivity).setup().get()
        // Numeric keys come in numeric order, 2 before 10, with the non-numeric key last; a plain
        // string sort would put 10 before 2.
        assertEquals(listOf("t2", "t10", "tname"), listed(help))
    }

    @Test
    fun tutorialListsTheNewImages() {
        // Only the new array is listed; the old one is left out.
        assertEquals(listOf("n0", "n1"), listed(Robolectric.buildActivity(TutorialActivity::class.java).setup().get()))
    }

    @Test
    fun widgetHelpListsTheNewImages() {
        assertEquals(listOf("w1"), listed(Robolectric.buildActivity(WidgetHelpActivity::class.java).setup().get()))
    }

    @Test
    fun imageRowsLoadWithPicassoAndHideTheIndicator() {
        val png = files.newFile("row.png")
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val recycler = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.recycler_view)
        // The first URI points at the real PNG and the second at a file that does not exist, so
        // both a load that works and one that fails are covered.
        val adapter = ImagesRecyclerAdapter(listOf(png.toURI().toString(), "file:///missing.png"))
        // Rows are created and bound by hand, with the recycler as parent and no layout pass.
        val rows = (0..1).map { adapter.onCreateViewHolder(recycler, 0).apply { adapter.onBindViewHolder(this, it) } }
        // Both indicators show until their loads finish.
        assertEquals(listOf(true, true), rows.map { it.progress_bar!!.visibility == View.VISIBLE })
        // Picasso loads on its own threads and posts results to the main looper, so the loop idles
        // in 50 ms steps with short sleeps, for at most 100 rounds, until both indicators hide.
        for (i in 0 until 100) {
            if (rows.none { it.progress_bar!!.visibility == View.VISIBLE }) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertEquals(listOf(false, false), rows.map { it.progress_bar!!.visibility == View.VISIBLE })
        assertNotNull(rows[0].imageView!!.drawable)
        // The missing file still hides its indicator but leaves the row without an image.
        assertNull(rows[1].imageView!!.drawable)
    }
}
