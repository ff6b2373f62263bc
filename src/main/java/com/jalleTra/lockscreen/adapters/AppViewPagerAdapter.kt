/*
 * Supplies the two settings pages to the pager. Position 0 gets GeneralSettingsFragment and any
 * other position gets PersonalizationSettingsFragment.
 */
package com.jalleTra.lockscreen.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.jalleTra.lockscreen.fragments.GeneralSettingsFragment
import com.jalleTra.lockscreen.fragments.PersonalizationSettingsFragment

class AppViewPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    /**
     * Fixes positions to 0 and 1; MainActivity's tab labels assume this order.
     */
    override fun getItemCount(): Int = 2
    override fun createFragment(position: Int): Fragment =
        if (position != 0) PersonalizationSettingsFragment() else GeneralSettingsFragment()

}
