/*
 * Supplies a fixed list of fragments to a ViewPager: page n is the nth fragment in the list, and
 * the page count is the list size.
 */
package com.alrilio.downloader.videodownloader.video.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import java.util.ArrayList

/*
*  将fragmentList添加到viewpager
* */
internal class FragmentAdapter(fragmentManager: FragmentManager, private val mFragments: ArrayList<Fragment>) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }
}
