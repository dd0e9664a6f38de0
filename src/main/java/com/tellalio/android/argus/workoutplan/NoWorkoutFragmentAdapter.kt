/*
 * Pages through a list of image paths, building one NoWorkoutImageFragment per position, with the
 * page count equal to the list size.
 */
package com.tellalio.android.argus.workoutplan

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class NoWorkoutFragmentAdapter(private val files: List<String>, manager: FragmentManager) :
    FragmentPagerAdapter(manager) {

    override fun getItem(position: Int): Fragment =
        NoWorkoutImageFragment.newInstance(files[position])

    override fun getCount(): Int = files.size
}
