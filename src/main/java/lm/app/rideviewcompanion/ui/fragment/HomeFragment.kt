/*
 * Shows the home screen's four tiles and hands each tap to the parent fragment, which must
 * implement FragmentTransitionHelper. The casts throw if there is no parent fragment or if it does
 * not implement that interface. Both the profile tile's target and its subtitle depend on the
 * stored user type read in onCreateView.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.interfaces.FragmentTransitionHelper
import lm.app.rideviewcompanion.ui.main.HomeTile
import lm.app.rideviewcompanion.util.DataUtil

class HomeFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.home_fragment_layout, container, false)
        liveViewTile = view.findViewById(R.id.tile_1)
        diagnosticsTile = view.findViewById(R.id.tile_2)
        helpTile = view.findViewById(R.id.tile_3)
        profileTile = view.findViewById(R.id.tile_4)
        profileName = view.findViewById(R.id.tv_profiles)
        // Read once. The profileTile listener captures this value, so a changed user type takes effect
        // only when the view is rebuilt.
        val userType = activity?.run { DataUtil().getUserType(this) }
        liveViewTile.setOnClickListener {
            (parentFragment as FragmentTransitionHelper).showCamera()
        }
        diagnosticsTile.setOnClickListener {
            (parentFragment as FragmentTransitionHelper).showDiagnostics()
        }
        helpTile.setOnClickListener {
            (parentFragment as FragmentTransitionHelper).showHelp();
        }
        profileTile.setOnClickListener {
            // The match is case-sensitive. Any other value, including null, opens the profile instead
            // of the dashboard.
            if (userType.equals("DRIVER", false)) {
                (parentFragment as FragmentTransitionHelper).showDashboard()
            } else {
                (parentFragment as FragmentTransitionHelper).showProfile()
            }
        }
        // Only the exact values DRIVER and INSTALLER change the subtitle, and any other value
        // keeps the text from the layout.
        if ("DRIVER" == userType) {
            profileName.text = getString(R.string.tile_subtitle_profileName_driver)
        } else if ("INSTALLER" == userType) {
            profileName.text = getString(R.string.tile_subtitle_profileName_installer)
        }
        return view
    }

    /**
     * The toolbar title comes from a string resource here, while onViewStateRestored sets the
     * activity title to a fixed "Home".
     */
    override fun getTitle(activity: FragmentActivity): String {
        return activity.getString(R.string.title_home)
    }

    override fun isRefreshable(): Boolean = false

    override fun loadData() = Unit

    override fun resetState() = Unit

    override fun handleResult(context: Context?, whatHappened: Int, status: String?) = Unit

    companion object {}

    /**
     * These are bound in onCreateView, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var liveViewTile: HomeTile
    lateinit var diagnosticsTile: HomeTile
    lateinit var helpTile: HomeTile
    lateinit var profileTile: HomeTile
    lateinit var profileName: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // This runs each time view state is restored, so the activity title is set again whenever
        // this view is rebuilt.
        activity?.title = "Home"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDetached() {}

    override fun onResume() {
        super.onResume()
    }
}
