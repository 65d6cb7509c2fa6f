/*
 * Provides the coaching pager's pages: position 0 and any position past 2 give the all-incidents
 * fragment, 1 gives coaching and 2 gives challenge.
 */
package lm.app.rideviewcompanion.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import lm.app.rideviewcompanion.ui.fragment.AllIncidentFragment
import lm.app.rideviewcompanion.ui.fragment.ChallengeIncidentFragment
import lm.app.rideviewcompanion.ui.fragment.CoachingIncidentFragment

class CoachingPagerAdapter(
    fm: FragmentManager,
    private var count: Int
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return AllIncidentFragment()
            1 -> return CoachingIncidentFragment()
            2 -> return ChallengeIncidentFragment()
            else -> return AllIncidentFragment()
        }
    }
    /**
     * The page count is whatever the caller passed in, so it decides how many of these pages
     * appear.
     */
    override fun getCount(): Int {
        return count
    }
}
