/*
 * One page of the onboarding flow, whose image, title and description are picked by the integer
 * "position" argument. onCreateView creates the view binding and onViewCreated fills it. Because
 * the binding is lateinit, any access before onCreateView throws.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.databinding.FragmentOnboardingBinding

class OnBoardingFragment : Fragment() {
    private lateinit var binding: FragmentOnboardingBinding
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with the fragment's own layoutInflater rather than the inflater
        // parameter, and it is not attached to the container.
        binding = FragmentOnboardingBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Positions 0, 1 and 2 pick the three pages. A missing key reads as 0 and shows the first
        // page. A missing arguments bundle gives null, and any other number also keeps the
        // layout's default content.
        when (arguments?.getInt("position")) {
            0 -> {
                binding.illustrationImage.setImageResource(R.drawable.ic_download_app)
                binding.descriptionText.text = getString(R.string.onboarding_screen_screen_1_description)
                binding.titleText.text = getString(R.string.onboarding_screen_screen_1_title)
            }

            1 -> {
                binding.illustrationImage.setImageResource(R.drawable.ic_colabrative_event)
                binding.descriptionText.text = getString(R.string.onboarding_screen_screen_2_description)
                binding.titleText.text = getString(R.string.onboarding_screen_screen_2_title)
            }
            2 -> {
                binding.illustrationImage.setImageResource(R.drawable.ic_school_onboarding)
                binding.descriptionText.text = getString(R.string.onboarding_screen_screen_3_description)
                binding.titleText.text = getString(R.string.onboarding_screen_screen_3_title)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
