/*
 * Shows a bottom sheet with three rows (long, medium and short) mapped to indexes 0, 1 and 2, and
 * reports the chosen index through the listener given to the constructor. Tapping a row stores its
 * index, recolors the rows with updateOptionColors and then confirms. Tapping the icon confirms
 * the index as it stands. Confirming closes the sheet before the listener hears the result.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.databinding.FramgmentSelectDurationBinding

/**
 * selectedIndex starts as the highlighted row and is overwritten by each row tap; only 0, 1 and 2
 * match a row.
 */
class SelectDurationFragment(private var selectedIndex: Int, private val listener: OnSelectDurationListener) : BottomSheetDialogFragment() {

    private lateinit var binding: FramgmentSelectDurationBinding

    interface OnSelectDurationListener {
        fun onDurationSelected(index: Int)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FramgmentSelectDurationBinding.inflate(layoutInflater)

        binding.longLayout.setOnClickListener {
            selectedIndex = 0
            updateOptionColors()
            confirmSelection()
        }

        binding.mediumLayout.setOnClickListener {
            selectedIndex = 1
            updateOptionColors()
            confirmSelection()
        }

        binding.shortLayout.setOnClickListener {
            selectedIndex = 2
            updateOptionColors()
            confirmSelection()
        }

        // Confirms without changing the index, so if no row was tapped the listener receives the
        // value passed to the constructor.
        binding.iconImage.setOnClickListener {
            confirmSelection()
        }

        // Applies the starting highlight when the view opens; binding is assigned above, which
        // updateOptionColors depends on.
        updateOptionColors()

        return binding.root
    }

    /**
     * Dismisses first, then calls onDurationSelected with the current index; the listener is
     * called even when the index did not change.
     */
    private fun confirmSelection() {
        dismiss()
        listener.onDurationSelected(selectedIndex)
    }

    // Highlights the row of the selected option and resets the other rows
    private fun updateOptionColors() {
        // Each branch gives the chosen row the light gray background and title text color, and
        // sets the other two rows to transparent with gray text. An index outside 0 to 2 matches
        // no branch and leaves the colors as they were.
        when (selectedIndex) {
            0 -> {
                binding.longLayout.setBackgroundColor(resources.getColor(R.color.light_gray_20))
                binding.longLabel.setTextColor(resources.getColor(R.color.text_item_title))
                binding.mediumLayout.setBackgroundColor(resources.getColor(android.R.color.transparent))
                binding.mediumLabel.setTextColor(resources.getColor(R.color.gray_text_100))
                binding.shortLayout.setBackgroundColor(resources.getColor(android.R.color.transparent))
                binding.shortLabel.setTextColor(resources.getColor(R.color.gray_text_100))
            }
            1 -> {
                binding.mediumLayout.setBackgroundColor(resources.getColor(R.color.light_gray_20))
                binding.mediumLabel.setTextColor(resources.getColor(R.color.text_item_title))
                binding.longLayout.setBackgroundColor(resources.getColor(android.R.color.transparent))
                binding.longLabel.setTextColor(resources.getColor(R.color.gray_text_100))
                binding.shortLayout.setBackgroundColor(resources.getColor(android.R.color.transparent))
                binding.shortLabel.setTextColor(resources.getColor(R.color.gray_text_100))
            }
            2 -> {
                binding.shortLayout.setBackgroundColor(resources.getColor(R.color.light_gray_20))
                binding.shortLabel.setTextColor(resources.getColor(R.color.text_item_title))
                binding.longLayout.setBackgroundColor(resources.getColor(android.R.color.transparent))
                binding.longLabel.setTextColor(resources.getColor(R.color.gray_text_100))
                binding.mediumLayout.setBackgroundColor(resources.getColor(android.R.color.transparent))
                binding.mediumLabel.setTextColor(resources.getColor(R.color.gray_text_100))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
