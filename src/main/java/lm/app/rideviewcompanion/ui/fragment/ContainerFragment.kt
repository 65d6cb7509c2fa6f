/*
 * Hosts a stack of child screens in one container and keeps an app bar with title, back button and
 * menu icon in step with whichever screen is on top. onCreateView inflates the views and registers
 * a back-stack listener that calls refreshPage. It then picks the first screen from the stored
 * driver seat side, unless child screens were restored with the view. The show and open methods,
 * reached through FragmentTransitionHelper and ActionBarMenuController, add screens onto the child
 * stack with their arguments in a Bundle; some reuse the top screen through resetState or pop it
 * first. refreshPage and currentFragment cast the container's top child to BaseFragment, so every
 * screen placed there must extend it.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import lm.app.rideviewcompanion.APNConfigData
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.interfaces.ActionBarMenuController
import lm.app.rideviewcompanion.interfaces.FragmentTransitionHelper
import lm.app.rideviewcompanion.main.MainViewModel
import lm.app.rideviewcompanion.util.DataUtil

/**
 * Implements both navigation interfaces itself, so their calls act on this fragment's own child
 * stack and app bar views.
 */
class ContainerFragment: Fragment(), FragmentTransitionHelper,
    ActionBarMenuController {
    /**
     * The lateinit views are bound in onCreateView; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pageTitle: TextView
    lateinit var primaryMenu: ImageView
    lateinit var backButton: ImageView
    lateinit var app_bar:RelativeLayout
    companion object {}
    lateinit var viewModel:MainViewModel
    /**
     * Kept so onDestroyView can remove this same instance; the child FragmentManager outlives the
     * view, and without removal each recreated view would add another listener holding old views.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =inflater.inflate(R.layout.fragment_container, container, false)
        // Activity-scoped, so this is the MainViewModel whose isPaused MainActivity sets.
        viewModel = ViewModelProviders.of(requireActivity()).get(MainViewModel::class.java)
        primaryMenu = view.findViewById(R.id.menu_settings)
        backButton = view.findViewById(R.id.btn_back)
        app_bar = view.findViewById(R.id.app_bar)
        backButton.setOnClickListener {
          popChildBackStack()
        }
        // Starts hidden; refreshPage shows it once the child back stack has entries.
        backButton.visibility = View.GONE
        pageTitle = view.findViewById(R.id.page_title)
        // refreshPage replaces this listener with loadData whenever the top screen is refreshable,
        // so this handler only applies until that first happens.
        primaryMenu.setOnClickListener {
                if(currentFragment() is APNListFragment){
                    showApnSettings(isEdit = false,null)
                }else {
                    showSettings()
                }
        }
        // Fires after each push or pop is executed, so title, icons and back button follow the
        // stack.
        backStackListener = FragmentManager.OnBackStackChangedListener {
            refreshPage()
        }
        childFragmentManager.addOnBackStackChangedListener(backStackListener!!)

        // Null when the fragment is not attached to an activity.
        val driversSide = activity?.let { DataUtil().getDriverSeatSide(it) }
        if (childFragmentManager.findFragmentById(R.id.main_fragment_container) != null){
            // Child fragments were restored with the view, so the start screen is already in place.
        } else if (driversSide.isNullOrEmpty()){
            // commitNow adds the base screen synchronously and outside the back stack, so it is in
            // place before onResume's refreshPage and the back button can never pop it.
            childFragmentManager.beginTransaction()
                .add(R.id.main_fragment_container, DriveTypeFragment())
                .commitNow()
        }else{
            childFragmentManager.beginTransaction()
                .add(R.id.main_fragment_container, HomeFragment())
                .commitNow()
        }
        return view
    }

    /**
     * Returns true only when an entry was popped; with just the base screen left it returns false.
     * popBackStackImmediate runs at once, so the listener has already refreshed the page on
     * return.
     */
    fun popChildBackStack():Boolean{
       val current =currentFragment()
        if (childFragmentManager.backStackEntryCount>0){
            childFragmentManager.popBackStackImmediate()

            return true
        }

        return false
    }
    override fun onResume() {
        super.onResume()
        // Coming back to the fragment does not change the back stack, so the listener would not
        // fire; refresh here instead.
        refreshPage()
    }

    /**
     * Derives the app bar from the top screen: for example, with two entries stacked over the base
     * screen the back button is visible, and with only the base screen it is hidden.
     */
    fun  refreshPage(){
        // Title is null, clearing the text, when detached or the container is empty.
        val title =  if (activity!=null &&  currentFragment() !=null) currentFragment()?.getTitle(activity!!) else null
        pageTitle.text = title
        if (currentFragment() !=null && currentFragment()?.isRefreshable()==true){
            primaryMenu.visibility = View.VISIBLE
           primaryMenu.setImageResource(currentFragment()!!.getIconResId())
            // Resolves the top screen at click time, not at refresh time.
            primaryMenu.setOnClickListener {
                currentFragment()!!.loadData()
            }
        }else{
            primaryMenu.visibility = View.GONE
        }
        if (childFragmentManager.backStackEntryCount>0) {
            backButton.visibility = View.VISIBLE
        }
        else{
            backButton.visibility = View.GONE
        }

        if (currentFragment() !=null && currentFragment()?.hasAppBar()==true){
            app_bar.visibility = View.VISIBLE
        }else{
            app_bar.visibility = View.GONE
        }

        if (currentFragment() is ProfileFragment){
            // isPaused is consumed once: clearing it means later refreshes skip the image reload
            // until the flag is set again.
            if (viewModel.isPaused) {
                viewModel.isPaused =false
                (currentFragment() as ProfileFragment).updateProfileImage()
            }
        }
    }

    /**
     * add keeps earlier screens in the container below the new one. commit only schedules the
     * transaction, so currentFragment still returns the old screen until it runs and the listener
     * refreshes.
     */
    override fun showCoachingPanel() {
        backButton.visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .add(R.id.main_fragment_container, CoachingPanelFragment())
            .addToBackStack("CoachingPanelFragment")
            .commit()
    }



    override fun showDiagnostics() {
        backButton.visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .add(R.id.main_fragment_container, DiagnosticsFragment())
            .addToBackStack("DiagnosticsFragment")
            .commit()
    }

    override fun showHelp() {
        backButton.visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .add(R.id.main_fragment_container, HelpFragment())
            .addToBackStack("HelpFragment")
            .commit()
    }

    override fun showCamera() {
        backButton.visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .add(R.id.main_fragment_container, CameraFragment())
            .addToBackStack("CameraFragment")
            .commit()
    }

    override fun showApnList() {
        backButton.visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .add(R.id.main_fragment_container, APNListFragment())
            .addToBackStack("APNListFragment")
            .commit()
    }

    override fun showDashboard() {
        backButton.visibility = View.VISIBLE

        // Reuses a UserFragment already on top through resetState instead of stacking a duplicate.
        if (currentFragment() is UserFragment){
            currentFragment()?.resetState();
        }else {
            childFragmentManager.beginTransaction()
                .add(R.id.main_fragment_container, UserFragment())
                .addToBackStack("UserFragment")
                .commit()
        }
    }

    override fun showAddImage() {
        backButton.visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .add(R.id.main_fragment_container, AddImageFragment())
            .addToBackStack("AddImageFragment")
            .commit()
    }

    override fun showAddWifi() {
       backButton.visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .add(R.id.main_fragment_container, AddWifiFragment())
            .addToBackStack("AddWifiFragment")
            .commit()
    }
    override fun openMediaViewer(imageType:String) {
        backButton.visibility = View.VISIBLE
        val bundle = Bundle()
        bundle.putString("image_type", imageType)
        val fragment = CaptureImageFragment()
        fragment.arguments = bundle
        // Pops the top entry so the capture screen takes its place. With an empty stack,
        // getBackStackEntryAt(-1) throws, the pop is skipped, and the capture screen becomes the
        // first entry.
        try {
            val currentCount = childFragmentManager.backStackEntryCount
            val index = childFragmentManager.getBackStackEntryAt(currentCount-1).toString()
            childFragmentManager.popBackStackImmediate()
        }catch(ex:java.lang.Exception){
            // no-op
        }
        childFragmentManager.beginTransaction()
            .add(R.id.main_fragment_container, fragment)
            .addToBackStack("CaptureImageFragment")
            .commit()
    }
    override fun openCommentDialog(comment: String, incidentPanel:String,updateListener: CommentFragment.CommentUpdateListener?,  parentFragmentName:String) {
        backButton.visibility = View.VISIBLE;
        val fragment = CommentFragment()
        val bundle = Bundle()
        bundle.putString("comment", comment);
        bundle.putString("parent", parentFragmentName);
        bundle.putString("panel", incidentPanel);
        fragment.arguments = bundle;
        childFragmentManager.beginTransaction()
            .add(R.id.main_fragment_container,fragment)
            .addToBackStack("CommentFragment")
            .commit()
        // The listener goes on the instance itself; only the strings travel in the arguments
        // Bundle.
        fragment.updateListener = updateListener
    }

    override fun openIncidentDetails(title:String,parcel: String, stateListener: IncidentDetailsFragment.IncidentStateUpdateListener, itemPosition:Int,panel:String,parent:String) {
        backButton.visibility = View.VISIBLE;
        val fragment = IncidentDetailsFragment()
        val bundle = Bundle()
        bundle.putString("parcel", parcel);
        bundle.putString("title", title);
        bundle.putString("parent", parent);
        bundle.putString("panel", panel);
        bundle.putInt("item_position", itemPosition);
        fragment.arguments = bundle;
        childFragmentManager.beginTransaction()
            .add(R.id.main_fragment_container,fragment)
            .addToBackStack("IncidentDetailsFragment")
            .commit()
        fragment.stateListener = stateListener
    }

    /**
     * The text is passed under the "parent" key. Because the screen goes onto the back stack, the
     * next refreshPage after the commit shows the back button again.
     */
    override fun showMessage(text: String){
        backButton.visibility = View.GONE
        val bundle = Bundle()
        bundle.putString("parent",text);
        val fragment = DriveTypeFragment()
        fragment.arguments = bundle
        childFragmentManager.beginTransaction()
            .add(R.id.main_fragment_container, fragment)
            .addToBackStack("DriveTypeFragment")
            .commit()
    }

    override fun showUserImages() {
        backButton.visibility = View.VISIBLE
        val bundle = Bundle()
        bundle.putString("image_type", "image_type_enrolled")
        // An enrolled-images screen already on top just reloads; the Bundle is only used for a new
        // instance.
        if (currentFragment() is UserImageFragment){

            val fragment = currentFragment() as UserImageFragment
            fragment.loadImages("image_type_enrolled");
        }else {
            val fragment = UserImageFragment()
            fragment.arguments = bundle
            childFragmentManager.beginTransaction()
                .add(R.id.main_fragment_container, fragment)
                .addToBackStack("UserImageFragment")
                .commit()
        }
    }

    override fun showSettings() {
        backButton.visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .add(R.id.main_fragment_container,SettingsFragment())
            .addToBackStack("SettingsFragment")
            .commit()
    }


    override fun showProfile() {
        backButton.visibility =  View.VISIBLE

        if (currentFragment() is ProfileFragment){
            currentFragment()?.resetState();
        }else {
            childFragmentManager.beginTransaction()
                .add(R.id.main_fragment_container, ProfileFragment())
                .addToBackStack("ProfileFragment")
                .commit()
        }
    }

    /**
     * Example: stack [A, B], isBack false, hasAppBar true, top not FinalStepFragment, so B is
     * popped and the result is [A, FinalStep]. With isBack true, the top is popped first, then the
     * new top is checked. With both flags false, nothing is popped.
     */
    override fun showConfirmation( parent: String,hasAppBar:Boolean, isBack:Boolean) {
        backButton.visibility = View.VISIBLE
        val bundle = Bundle()
       bundle.putString("parent", parent);
       if (isBack==true){
           try {
               childFragmentManager.popBackStackImmediate()
           } catch (ex: java.lang.Exception) {
               // no-op
           }
       }

        if (currentFragment() is FinalStepFragment){
            currentFragment()?.resetState();
        }else {
            val fragment = FinalStepFragment()
            fragment.arguments = bundle
            // Skipped when isBack is true, so the stack is never popped twice in one call.
            if (hasAppBar==true && isBack==false){
                try {
                    childFragmentManager.popBackStackImmediate()
                }catch(ex:java.lang.Exception){
                    //ignore
                }
            }
            childFragmentManager.beginTransaction()
                .add(R.id.main_fragment_container, fragment)
                .addToBackStack("FinalStepFragment")
                .commit()
        }
    }

    /**
     * Same pop-and-reuse rules as showConfirmation. It is not part of the interfaces, so callers
     * need this class directly.
     */
    fun openImageVerify(parent: String, hasAppBar: Boolean, isBack: Boolean) {
        backButton.visibility = View.VISIBLE;
        if (isBack==true){
            try {
                childFragmentManager.popBackStackImmediate()
            }catch(ex:java.lang.Exception){
                // no-op
            }
        }
        val bundle = Bundle()
        if (currentFragment() is ImageVerifyFragment){
            currentFragment()?.resetState();
        }else {
            val fragment = ImageVerifyFragment()
            bundle.putString("parent", parent);
            fragment.arguments = bundle;
            if (hasAppBar==true && isBack==false){
                try {
                    childFragmentManager.popBackStackImmediate()
                }catch(ex:java.lang.Exception){
                    // no-op
                }
            }
            childFragmentManager.beginTransaction()
                .add(R.id.main_fragment_container, fragment)
                .addToBackStack("ImageVerifyFragment")
                .commit()
        }
    }
    /**
     * The config is serialized to JSON under "apn_config" only in edit mode with data; edit mode
     * with null data sends only the flag.
     */
    override fun showApnSettings(isEdit: Boolean, data: APNConfigData?) {
        backButton.visibility =  View.VISIBLE
        val fragment = AddAPNFragment();

        val args = Bundle();
        args.putBoolean("edit_mode", isEdit)
         if (isEdit && data!=null){
            args.putString("apn_config", data.toJsonNode().toString())
        }
                fragment.arguments = args;
                childFragmentManager.beginTransaction()
                    .add(R.id.main_fragment_container, fragment)
                    .addToBackStack("AddAPNFragment")
                    .commit()


    }
    /**
     * Only sets visibility; the next refreshPage sets it again from isRefreshable.
     */
    override fun showActionBarMenu() {
        primaryMenu.visibility = View.VISIBLE
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun hideActionBarMenu() {
        primaryMenu.visibility = View.GONE
    }

    /**
     * Locks this fragment instance. It returns the top child in the container, or null when empty,
     * and throws ClassCastException if that child is not a BaseFragment.
     */
    @Synchronized
    fun currentFragment(): BaseFragment?{
        return childFragmentManager.findFragmentById(R.id.main_fragment_container) as BaseFragment?
    }


    override fun onDestroyView() {
        // Removed before super so the listener cannot run refreshPage against views being
        // destroyed.
        backStackListener?.let { childFragmentManager.removeOnBackStackChangedListener(it) }
        backStackListener = null
        super.onDestroyView()
    }
}
