package lm.app.rideviewcompanion.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import lm.app.rideviewcompanion.ui.fragment.OnBoardingFragment

/**
 * The three onboarding pages. Each is an OnBoardingFragment whose "position" argument (0 to 2)
 * picks its content.
 */
class OnBoardingAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        val fragment = OnBoardingFragment()
        val args = Bundle()
        args.putInt("position", position)
        fragment.arguments = args
        return fragment
    }
}
