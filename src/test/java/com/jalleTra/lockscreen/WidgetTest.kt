/*
 * Drives the lock-screen widget flow through its real views under Robolectric. It pins a
 * LockScreenWidget from WidgetActivity, locks on a tap of a placed widget, and sends the icon and
 * colours picked in the customization sheet to placed widgets or to the floating button. Results
 * are read from Robolectric shadows of AppWidgetManager, the activity and the application. Each
 * click whose effect an assert needs is followed by idle.
 */
package com.jalleTra.lockscreen

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.jalleTra.lockscreen.core.floatingservies.LockScreenWithFloatingService
import com.jalleTra.lockscreen.core.widget.LockScreenWidget
import com.jalleTra.lockscreen.ui.CustomizationBottomDialogFragment
import com.jalleTra.lockscreen.ui.FloatingButtonActivity
import com.jalleTra.lockscreen.ui.WidgetActivity
import com.jalleTra.lockscreen.ui.WidgetHelpActivity
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics makes bitmaps hold the pixels drawn into them, which the getPixel checks below
 * read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetTest : AppTestCase() {

    private val widgets = AppWidgetManager.getInstance(app)

    /**
     * Inflates the last RemoteViews sent to widget id and returns its image, so it shows what the
     * provider pushed.
     */
    private fun placedWidgetImage(id: Int) =
        shadowOf(widgets).getViewFor(id).findViewById<ImageView>(R.id.widget_image)

    @Test
    fun addWidgetPinsItWhereSupportedElseOpensTheHelp() {
        val activity = Robolectric.buildActivity(WidgetActivity::class.java).setup().get()
        val component = ComponentName(app, LockScreenWidget::class.java)
        activity.findViewById<View>(R.id.addWidgetBtn).performClick()
        // Pin requests start unsupported in the shadow, so the first click opens the help screen
        // and binds no widget.
        assertEquals(WidgetHelpActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(0, widgets.getAppWidgetIds(component).size)

        shadowOf(widgets).setRequestPinAppWidgetSupported(true)
        // With support switched on, the same button pins, and the shadow binds one widget id for
        // the provider.
        activity.findViewById<View>(R.id.addWidgetBtn).performClick()
        assertEquals(1, widgets.getAppWidgetIds(component).size)
    }

    @Test
    fun widgetTapLocks() {
        val lockService = connectLockService()
        // The widget is placed through the shadow so its image carries the provider's click; one
        // tap must give exactly one lock.
        val id = shadowOf(widgets).createWidget(LockScreenWidget::class.java, R.layout.lock_screen_widget)
        placedWidgetImage(id).performClick()
        idle()
        assertEquals(1, locks(lockService))
    }

    private fun openSheet(activity: FragmentActivity): CustomizationBottomDialogFragment {
        activity.findViewById<View>(R.id.widgetCustomization).performClick()
        return fragment(activity)
    }

    /**
     * Opens the dialog behind a colour button and confirms it; the asserts after each call expect
     * black, so confirming takes the colour the dialog opens with.
     */
    private fun pickColor(sheet: CustomizationBottomDialogFragment, button: Int) {
        sheet.requireView().findViewById<View>(button).performClick()
        // Lets the dialog's fragment transaction commit so it can be found by its tag.
        idle()
        val picker = sheet.requireActivity().supportFragmentManager.findFragmentByTag("color-picker-dialog") as ColorPickerDialog
        (picker.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun customizationSheetUpdatesThePlacedWidgets() {
        val id = shadowOf(widgets).createWidget(LockScreenWidget::class.java, R.layout.lock_screen_widget)
        val sheet = openSheet(Robolectric.buildActivity(WidgetActivity::class.java).setup().get())
        val preview = sheet.mainIcon!!
        sheet.requireView().findViewById<View>(R.id.two).performClick()
        assertEquals(R.drawable.ic_switch_white, shadowOf(preview.drawable).createdFromResId)
        pickColor(sheet, R.id.foreGroundColor)
        // The foreground colour reaches the preview as a MULTIPLY filter, which scales each
        // channel of the icon by the colour, so black gives black.
        assertEquals(PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY), preview.colorFilter)
        pickColor(sheet, R.id.backGroundColor)
        assertEquals(Color.BLACK, (preview.background as ColorDrawable).color)

        sheet.requireView().findViewById<View>(R.id.update_action).performClick()
        idle()
        // The icon goes out as the preview shows it: black on the black background.
        val placed = (placedWidgetImage(id).drawable as BitmapDrawable).bitmap
        assertEquals(Color.BLACK, placed.getPixel(0, 0))
        assertEquals(Color.BLACK, placed.getPixel(placed.width / 2, placed.height / 2))
        // Confirming also closes the sheet.
        assertFalse(sheet.isAdded)
    }

    @Test
    fun customizationSheetRestartsTheFloatingButton() {
        val controller = Robolectric.buildActivity(FloatingButtonActivity::class.java).setup()
        openSheet(controller.get())
        // A rotation recreates the activity and the open sheet, which keeps its target and still gets the picked colours.
        val activity = controller.recreate().get()
        // The sheet is looked up again, since the one opened above went with the destroyed
        // activity.
        val sheet = fragment<CustomizationBottomDialogFragment>(activity)
        sheet.requireView().findViewById<View>(R.id.seven).performClick()
        pickColor(sheet, R.id.backGroundColor)
        sheet.requireView().findViewById<View>(R.id.update_action).performClick()
        idle()
        // For this target the update starts the floating service instead of updating widgets, and
        // leaves the rendered button in the service's static bitmap.
        assertEquals(LockScreenWithFloatingService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertEquals(Color.BLACK, LockScreenWithFloatingService.bitmap!!.getPixel(0, 0))

        val cancelled = openSheet(activity)
        // Cancel must close the sheet just as the update does.
        cancelled.requireView().findViewById<View>(R.id.cancel_action).performClick()
        idle()
        assertFalse(cancelled.isAdded)
    }
}
