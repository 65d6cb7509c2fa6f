/*
 * Hosts a three-tab incident panel in which a TabLayout and a ViewPager are kept in step, with
 * CoachingPagerAdapter supplying one page per tab. onIncidentStateUpdated marks tab 0 or tab 1 as
 * dirty. onPageSelected reloads the newly shown page only when a flag that page depends on is set,
 * and then clears those flags. updateIncidentState opens incident details through the parent
 * fragment.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.adapters.CoachingPagerAdapter
import lm.app.rideviewcompanion.databinding.FragmentCoachingPanelBinding
import lm.app.rideviewcompanion.interfaces.FragmentTransitionHelper
import lm.app.rideviewcompanion.interfaces.IncidentInterface
import lm.app.rideviewcompanion.pojo.EventItem
import lm.app.rideviewcompanion.util.DateUtil

class CoachingPanelFragment : BaseFragment(), IncidentInterface, IncidentDetailsFragment.IncidentStateUpdateListener {
    companion object {
    }
    /**
     * Passed negated to DateUtil.getDateFromToday, so the window starts 30 days before today.
     */
    private val daysBack: Int = 30

    private lateinit var binding: FragmentCoachingPanelBinding

    override fun getIconResId(): Int {
        return R.drawable.coaching;
    }

    override fun isRefreshable(): Boolean {
        return false
    }

    override fun refresh() {

    }

    override fun getTitle(activity: FragmentActivity): String {
        return "Incidents"
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is lateinit, so onViewCreated and the listeners depend on it having been set
        // here first.
        binding = FragmentCoachingPanelBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DateUtil.getDateFromToday(-daysBack);
        DateUtil.getDateFromToday(1);

        // The order in which tabs are added fixes their positions: 0 is needs coaching, 1 is
        // submitted and 2 is closed. The refresh flags in onPageSelected rely on this order.
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(resources.getString(R.string.coaching_tab_needs_coaching)))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(resources.getString(R.string.coaching_tab_submitted)))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(resources.getString(R.string.coaching_tab_closed)))

        binding.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        val adapter = CoachingPagerAdapter(childFragmentManager, binding.tabLayout.tabCount);
        binding.viewPager.adapter = adapter;
        // With three pages, a limit of 3 keeps every page attached, so findFragmentByTag below can
        // still find them.
        binding.viewPager.setOffscreenPageLimit(3)
        val panelAdapter = CoachingPagerAdapter(childFragmentManager, binding.tabLayout.tabCount);
        binding.viewPager.adapter = panelAdapter;
        binding.viewPager.setOffscreenPageLimit(3)
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                binding.viewPager.currentItem = tab.position
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                binding.tabLayout.getTabAt(position)?.select()
                // Example: with tabZeroDirty true, landing on page 1 refreshes Submitted. Landing
                // on page 0 refreshes if either flag is set, and landing on page 2 needs
                // tabOneDirty.
                var refreshSubmitted: Boolean = (position == 1) && tabZeroDirty;
                var refreshClosed: Boolean = (position == 2) && tabOneDirty;
                var refreshNeedsCoaching: Boolean = (position == 0) && (tabOneDirty || tabZeroDirty);

                if(refreshSubmitted || refreshClosed || refreshNeedsCoaching) {
                    // Only the flags feeding the page now shown are cleared, since only that page
                    // is reloaded.
                    if (refreshSubmitted || refreshNeedsCoaching) tabZeroDirty = false;
                    // Example: if both flags are true and the user lands on page 2, only
                    // tabOneDirty is cleared and tabZeroDirty stays true for a later visit to page
                    // 0 or 1.
                    if (refreshClosed || refreshNeedsCoaching) tabOneDirty = false;
                    // ViewPager's FragmentPagerAdapter tags its pages as "android:switcher:<pagerId>:<position>"
                    try {
                        // If no fragment has that tag, or the fragment is not an
                        // IncidentStateUpdateListener, the cast throws and the empty catch
                        // swallows it, so no refresh happens.
                        var fragment: Fragment? = childFragmentManager.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + binding.viewPager.currentItem);
                        (fragment as IncidentDetailsFragment.IncidentStateUpdateListener).refresh()
                    } catch (e: Exception) {

                    }
                }
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun resetState() {

    }

    override fun onViewDetached() {

    }

    override fun loadData() {

    }

    override fun handleResult(activity: Context?, resultCode: Int, output: String?) {

    }

    /**
     * These flags are set by onIncidentStateUpdated and read and cleared in onPageSelected.
     */
    var tabZeroDirty: Boolean = false;
    var tabOneDirty: Boolean = false;
    /**
     * Only tabPosition 0 or 1 sets a flag. Any other value, including 2 (closed), changes nothing.
     * item and itemPosition are not used.
     */
    override fun onIncidentStateUpdated(item: EventItem?, itemPosition: Int, tabPosition: Int) {
        if (tabPosition == 0) {
            tabZeroDirty = true;
        } else if (tabPosition == 1) {
            tabOneDirty = true;
        }
    }

    /**
     * The cast throws if parentFragment is null or does not implement FragmentTransitionHelper.
     * The caller's listener is passed on unchanged, so the details screen reports back to whoever
     * asked.
     */
    override fun updateIncidentState(
        incident: String,
        incidentIndex: Int,
        incidentStatusKey: String, listener: IncidentDetailsFragment.IncidentStateUpdateListener
    ) {
        (this.parentFragment as FragmentTransitionHelper).openIncidentDetails(
            "Incident Details",
            incident,
            listener,
            incidentIndex,
            incidentStatusKey,
            "coaching"
        )
    }

}
