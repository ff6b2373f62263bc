/*
 * A bottom sheet that lets the user restyle a preview of the lock icon. The result goes either to
 * the floating lock service or to the home-screen widgets, chosen by the service flag. Eight image
 * views swap the preview's drawable through onClick. Two buttons open colour pickers whose results
 * the host activity must hand back through setSelectedColor, with dialog id 1 tinting the icon and
 * id 2 filling its background. The update button captures the preview as a bitmap, delivers it,
 * shows a toast and closes the sheet.
 */
package com.jalleTra.lockscreen.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.drawToBitmap
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jalleTra.lockscreen.R
import com.jalleTra.lockscreen.core.floatingservies.LockScreenWithFloatingService
import com.jalleTra.lockscreen.core.widget.LockScreenWidget
import com.jalleTra.lockscreen.utils.AnalyticsUtils
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager

class CustomizationBottomDialogFragment() : BottomSheetDialogFragment(),
    View.OnClickListener{

    // Kept in the arguments, so the sheet that the system recreates (after a rotation) keeps it.
    constructor(service : Boolean) : this() {
        arguments = Bundle().apply { putBoolean("service", service) }
    }
    /**
     * requireArguments throws if the sheet was built with the no-argument constructor and no
     * arguments were set.
     */
    val service : Boolean get() = requireArguments().getBoolean("service")


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.coustomization_dialog_layout, container, false)
    }
    /**
     * Set in onViewCreated. It is null before then, so setSelectedColor does nothing until the
     * view exists.
     */
    var mainIcon : ImageView? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainIcon = view.findViewById(R.id.lockIcon)

        val defaultImg = view.findViewById<View>(R.id.defaultImage)
        val img1 = view.findViewById<View>(R.id.one)
        val img2 = view.findViewById<View>(R.id.two)
        val img3 = view.findViewById<View>(R.id.three)
        val img4 = view.findViewById<View>(R.id.fore)
        val img5 = view.findViewById<View>(R.id.five)
        val img6 = view.findViewById<View>(R.id.six)
        val img7 = view.findViewById<View>(R.id.seven)


        val foreGroundColor = view.findViewById<View>(R.id.foreGroundColor)
        val backGroundColor = view.findViewById<View>(R.id.backGroundColor)

        val updateView = view.findViewById<View>(R.id.update_action)
        val cancel = view.findViewById<View>(R.id.cancel_action)

        cancel.setOnClickListener{
            dismissAllowingStateLoss()
        }

        updateView.setOnClickListener{
            AnalyticsUtils.logEventToAnalytics("CUSTOMIZATION_UPDATED")
            mainIcon?.invalidate()
            // The preview is captured as it shows, with its background and colour filter.
            val bitmap = mainIcon?.drawToBitmap()
            // With no preview nothing is sent, but the toast and dismissal still run.
            bitmap?.let {
                // The bitmap is handed over through the service's shared bitmap field rather than
                // the intent. The service is then stopped and started again as a foreground
                // service, with the cutout safe area as an extra.
                if (service){
                    // With no attached activity, nothing is sent in service mode.
                    activity?.let {
                        LockScreenWithFloatingService.bitmap = bitmap
                        val intent = Intent(it, LockScreenWithFloatingService::class.java)
                        it.stopService(intent)
                        intent.putExtra(LockScreenWithFloatingService.EXTRA_CUTOUT_SAFE_AREA, FloatingViewManager.findCutoutSafeArea(it))
                        ContextCompat.startForegroundService(it, intent)
                    }
                } else {
                    // In widget mode, every placed widget receives the bitmap.
                    LockScreenWidget.updateWidget(
                        requireContext(),
                        bitmap
                    )
                }
            }

            Toast.makeText(requireContext() , "Updated." , Toast.LENGTH_SHORT).show()

            // dismissAllowingStateLoss closes the sheet even if the host's state has already been
            // saved, where a plain dismiss would throw.
            dismissAllowingStateLoss()
        }

        defaultImg.setOnClickListener(this)
        img1.setOnClickListener(this)
        img2.setOnClickListener(this)
        img3.setOnClickListener(this)
        img4.setOnClickListener(this)
        img5.setOnClickListener(this)
        img6.setOnClickListener(this)
        img7.setOnClickListener(this)

        foreGroundColor.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The picker reports its result to the activity, not to this fragment, so the
                // activity must forward the colour and the dialog id to setSelectedColor. Id 1
                // marks the foreground colour.
                ColorPickerDialog.newBuilder()
                    .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                    .setAllowPresets(false)
                    .setColor(Color.BLACK)
                    .setDialogId(1)
                    .setShowAlphaSlider(true)
                    .show(activity)
            }
        })
        backGroundColor.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Dialog id 2 marks the background colour, which matches the second branch of
                // setSelectedColor.
                ColorPickerDialog.newBuilder()
                    .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                    .setAllowPresets(false)
                    .setColor(Color.BLACK)
                    .setDialogId(2)
                    .setShowAlphaSlider(true)
                    .show(activity)
            }
        })
    }

    /**
     * Example: with id 1 and opaque red, MULTIPLY keeps a white pixel red and a black pixel black.
     * With id 2, the same colour fills the view behind the drawable. Other ids are ignored.
     */
    fun setSelectedColor(color : Int , dialogId : Int){
        when(dialogId){
            1 ->{
                mainIcon?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            }
            2 ->{
                mainIcon?.setBackgroundColor(color)
            }
        }
    }

    companion object{
        const val TAG = "customizationBottomDialogFragment"

        private fun newInstance(service : Boolean): CustomizationBottomDialogFragment {
            return CustomizationBottomDialogFragment(service)
        }

        /**
         * Shows an instance of a [CustomizationBottomDialogFragment] to the user
         * @param fragmentManager The [FragmentManager], should be retrieve from the [AppCompatActivity]
         * supportFragmentManager instance
         */
        fun showSheet(
            fragmentManager: FragmentManager,
            service: Boolean
        ): CustomizationBottomDialogFragment {
            // The sheet is returned after show, so the caller can later pass picker results to
            // setSelectedColor. show commits asynchronously, so the view and mainIcon may not
            // exist yet right after this call.
            return newInstance(service).apply {
                show(fragmentManager, TAG)
            }
        }
    }

    override fun onClick(v: View?) {
        // Starts at the default lock drawable, so a click from any view not listed below resets
        // the preview to it.
        var drawable = R.drawable.lock
        when(v?.id){
            R.id.defaultImage ->{
                drawable = R.drawable.lock
            }
            R.id.one ->{
                drawable = R.drawable.ic_switch_gradiant
            }
            R.id.two ->{
                drawable = R.drawable.ic_switch_white
            }
            R.id.three ->{
                drawable = R.drawable.ic_switch_black
            }
            R.id.fore ->{
                drawable = R.drawable.ic_switch_blue
            }
            R.id.five ->{
                drawable = R.drawable.ic_switch_browen
            }
            R.id.six ->{
                drawable = R.drawable.ic_switch_green
            }
            R.id.seven ->{
                drawable = R.drawable.ic_switch_red
            }
        }

        mainIcon?.setImageResource(drawable)
    }
}
