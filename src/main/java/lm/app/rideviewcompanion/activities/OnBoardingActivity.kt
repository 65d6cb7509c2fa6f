/*
 * Runs a three-page onboarding ViewPager2 with a synced tab indicator. The Next button moves
 * forward on pages 0 and 1. On page 2 it stores the onboarding flag through SharedPrefUtil and
 * opens LoginActivity. A page-change callback keeps the button label matched to the same page
 * positions.
 */
package lm.app.rideviewcompanion.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.adapters.OnBoardingAdapter
import lm.app.rideviewcompanion.databinding.ActivityOnboardingBinding
import lm.app.rideviewcompanion.util.SharedPrefUtil

class OnBoardingActivity : AppCompatActivity() {

    lateinit var binding: ActivityOnboardingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.viewPager.adapter = OnBoardingAdapter(this)
        // The empty lambda leaves tabs unlabeled, so the tabs serve only as page dots synced with
        // the pager.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
        }.attach()

        // Advance to the next page, or finish onboarding on the last one
        binding.btnNext.setOnClickListener{
            val pos = binding.viewPager.currentItem
            // Positions above 2 match no branch and the click does nothing, so these cases assume
            // the adapter has exactly three pages.
            when(pos) {
                0,1 -> {
                    // For example, on page 1 the pager moves to page 2, which triggers
                    // onPageSelected and switches the label to the done text.
                    binding.viewPager.currentItem = pos + 1
                }
                2 -> {
                    val prefUtil = SharedPrefUtil(this)
                    // The flag is written under onboardingKey, and apply saves it asynchronously.
                    // Because of the safe calls, nothing is stored if editor is null.
                    prefUtil.editor?.putBoolean(prefUtil.onboardingKey, true)?.apply()
                    startActivity(Intent(this, LoginActivity::class.java))
                    // Finishing prevents Back from reopening onboarding after login starts.
                    finish()
                }
            }
        }

        // Update the button label for each page change
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Page 2 shows the done label because it is the position where the click handler
                // finishes onboarding.
                when(position) {
                    0,1 -> binding.btnNext.text = getString(R.string.skip_onboarding)
                    2 -> binding.btnNext.text = getString(R.string.done_onboarding)
                }
            }
        })
    }
}
