/*
 * Shows a form for creating or editing a mobile data APN entry, checks the required fields and
 * passes the finished APNConfigData to MainActivity.onAdd. onCreateView binds every view, sets up
 * the picker fields and the button listeners, and reads the edit-mode arguments into apnConfig and
 * editMode. onResume then copies that config into the fields, so the arguments must be parsed in
 * onCreateView before the first resume. The auth-type, bearer and MVNO-type fields open a bottom
 * sheet, and the sheet reports its choice back through onOptionsDismissed using a string key. Auth
 * type and bearer are stored as the position of their label in a fixed option list.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.regex.Pattern
import lm.app.rideviewcompanion.APNConfigData
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.activities.MainActivity
import lm.app.rideviewcompanion.interfaces.APNOptionsUpdateInterface
import lm.app.rideviewcompanion.util.Util

/**
 * Acts as the listener for the option sheets it opens. onOptionsDismissed is the only route by
 * which a chosen option reaches the read-only picker fields.
 */
class AddAPNFragment: BaseFragment(), APNOptionsUpdateInterface, APNOptionsListFragment.DismissListener {
    /**
     * The name, APN, MCC and MNC layouts are kept as fields because the save handler sets and
     * clears their error text and moves focus to them.
     */
    lateinit var nameLayout: TextInputLayout
    lateinit var nameEditText: TextInputEditText

    lateinit var apnLayout: TextInputLayout
    lateinit var apnEditText: TextInputEditText

    lateinit var mccLayout: TextInputLayout
    lateinit var mccEditText: TextInputEditText

    lateinit var mncLayout: TextInputLayout
    lateinit var mncEditText: TextInputEditText

    /**
     * Optional fields are read as trimmed text on save and written back from apnConfig in
     * onResume.
     */
    lateinit var portEditText: TextInputEditText
    lateinit var typeEditText: TextInputEditText
    lateinit var proxyEditText: TextInputEditText
    lateinit var userEditText: TextInputEditText
    lateinit var passwordEditText: TextInputEditText
    lateinit var serverEditText: TextInputEditText
    lateinit var authTypeEditText: TextInputEditText
    lateinit var mmscEditText: TextInputEditText
    lateinit var mmsProxyEditText: TextInputEditText
    lateinit var mmsPortEditText: TextInputEditText
    lateinit var numericEditText: TextInputEditText
    lateinit var protocolEditText: TextInputEditText
    lateinit var roamingProtocolEditText: TextInputEditText
    lateinit var mvnoTypeEditText: TextInputEditText
    lateinit var mvnoMatchDataEditText: TextInputEditText
    lateinit var subscriptionIdEditText: TextInputEditText
    lateinit var bearerEditText: TextInputEditText
    lateinit var bearerBitmaskEditText: TextInputEditText
    lateinit var networkTypeBitmaskEditText: TextInputEditText
    lateinit var carrierIdEditText: TextInputEditText

    lateinit var saveButton: MaterialButton
    lateinit var discardButton: MaterialButton
    lateinit var advancedOptionsSwitch: SwitchCompat
    lateinit var preferSwitch: SwitchCompat
    lateinit var carrierEnabledSwitch: SwitchCompat
    lateinit var currentApnSwitch: SwitchCompat

    /**
     * Holds the optional fields. The advanced-options switch toggles it between VISIBLE and GONE.
     */
    lateinit var advancedOptionsLayout: LinearLayout

    /**
     * These three layouts are kept as fields because each hint becomes the title of its option
     * sheet.
     */
    lateinit var authTypeLayout: TextInputLayout
    lateinit var mvnoTypeLayout: TextInputLayout
    lateinit var bearerLayout: TextInputLayout

    /**
     * The position in this list is the integer stored in APNConfigData.authType: NONE is 0, PAP is
     * 1, CHAP is 2 and PAP/CHAP is 3. Save maps text to a position and onResume maps it back, so
     * reordering the list changes the stored values.
     */
    private val authTypeOptions = arrayListOf("NONE", "PAP", "CHAP", "PAP/CHAP")
    /**
     * The position in this list is the integer stored in APNConfigData.bearer, for example UNKNOWN
     * is 0, LTE is 14 and NR is 20, across 21 entries. The same text-to-position mapping applies
     * on save and on load.
     */
    private val bearerOptions = arrayListOf("UNKNOWN", "GPRS", "EDGE", "UMTS", "IS95A",
    "IS95B", "1xRTT", "EVDO_0", "EVDO_A", "HSDPA", "HSUPA", "HSPA", "EVDO_B", "EHRPD",
    "LTE", "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR")
    private val mvnoTypeOptions = arrayListOf("SPN", "IMSI", "GID", "ICCID")

    companion object {
        // Builds the sheet with the fragment both as its constructor listener and as its dismiss
        // listener. When the fragment is no longer attached, activity is null and nothing is
        // shown.
        private fun showOptionsDialog(listener: AddAPNFragment, optionKey: String, label: String, optionsArrayList: ArrayList<String>, selectedItem: String?) {
            val bottomSheetFragment = APNOptionsListFragment(listener, optionKey, label, optionsArrayList, selectedItem)
            bottomSheetFragment.setDismissListener(listener)
            listener.activity?.let {
                bottomSheetFragment.show(it.supportFragmentManager, "Bottom Sheet Dialog Fragment")
            }
        }
    }

    /**
     * The keys tell onOptionsDismissed which field a dismissed sheet belongs to. The choice lists
     * start with the clear entry, so their positions are one higher than in the option lists. That
     * offset does no harm because the field stores the label text, not a position.
     */
    private val authTypeKey = "authtype"
    private val authTypeChoices = arrayListOf("Clear Selection", "NONE", "PAP", "CHAP", "PAP/CHAP")

    private val bearerTypeKey = "bearer_type"
    private val bearerChoices = arrayListOf("Clear Selection", "UNKNOWN", "GPRS", "EDGE", "UMTS", "IS95A",
        "IS95B", "1xRTT", "EVDO_0", "EVDO_A", "HSDPA", "HSUPA", "HSPA", "EVDO_B", "EHRPD",
        "LTE", "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR")

    private val mvnoTypeKey = "mvno_type"
    private val mvnoTypeChoices = arrayListOf("Clear Selection", "SPN", "IMSI", "GID", "ICCID")

    /**
     * Must match the first entry of each choices list exactly, or picking it would write the label
     * text into the field.
     */
    private val clearSelectionLabel = "Clear Selection"

    /**
     * Filled only from the "apn_config" argument and read only in onResume. The save handler
     * builds its own local config with the same name, so saving never changes this field.
     */
    var apnConfig: APNConfigData? = null
    /**
     * Becomes true only after the JSON argument parses. It selects the title and turns on the
     * prefill in onResume.
     */
    var editMode = false

    override fun isRefreshable(): Boolean {
        return false
    }

    override fun loadData() {

    }

    override fun resetState() {

    }

    override fun handleResult(
        context: Context?,
        resultCode: Int,
        action: String?
    ) {

    }

    override fun getTitle(activity: FragmentActivity): String {
        return if(editMode) { "Edit APN"} else {"Add APN"}
    }

    /**
     * A null result or the clear entry empties the field. Any other label is copied in as it is.
     * An unknown key changes nothing.
     */
    override fun onOptionsDismissed(optionKey: String, selectedItem: String?) {
        if(optionKey == authTypeKey) {
            if(selectedItem != clearSelectionLabel && selectedItem != null) {
                authTypeEditText.setText(selectedItem)
            }
            else {
                authTypeEditText.setText("")
            }
        }
        else if(optionKey == bearerTypeKey) {
            if(selectedItem != clearSelectionLabel && selectedItem != null) {
                bearerEditText.setText(selectedItem)
            }
            else {
                bearerEditText.setText("")
            }
        }
        else if(optionKey == mvnoTypeKey) {
            if(selectedItem != clearSelectionLabel && selectedItem != null) {
                mvnoTypeEditText.setText(selectedItem)
            }
            else {
                mvnoTypeEditText.setText("")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_add_apn, container, false)
        nameLayout = view.findViewById(R.id.name_layout)
        apnLayout = view.findViewById(R.id.apn_layout)
        mccLayout = view.findViewById(R.id.mcc_layout)
        mncLayout = view.findViewById(R.id.mnc_layout)

        val portLayout: TextInputLayout = view.findViewById(R.id.port_layout)
        val typeLayout: TextInputLayout = view.findViewById(R.id.type_layout)
        val proxyLayout: TextInputLayout = view.findViewById(R.id.proxy_layout)
        val userLayout: TextInputLayout = view.findViewById(R.id.user_layout)
        val passwordLayout: TextInputLayout = view.findViewById(R.id.password_layout)
        val serverLayout: TextInputLayout = view.findViewById(R.id.server_layout)
        authTypeLayout = view.findViewById(R.id.auth_type_layout)
        val mmscLayout: TextInputLayout = view.findViewById(R.id.mmsc_layout)
        val mmsProxyLayout: TextInputLayout = view.findViewById(R.id.mms_proxy_layout)
        val mmsPortLayout: TextInputLayout = view.findViewById(R.id.mms_port_layout)
        val numericLayout: TextInputLayout = view.findViewById(R.id.numeric_layout)
        val protocolLayout: TextInputLayout = view.findViewById(R.id.protocol_layout)
        val roamingProtocolLayout: TextInputLayout = view.findViewById(R.id.roaming_protocol_layout)
        mvnoTypeLayout = view.findViewById(R.id.mvno_type_layout)
        val mvnoMatchDataLayout: TextInputLayout = view.findViewById(R.id.mvno_match_data_layout)
        val subIdLayout: TextInputLayout = view.findViewById(R.id.sub_id_layout)
        bearerLayout = view.findViewById(R.id.bearer_layout)
        val bearerBitmaskLayout: TextInputLayout = view.findViewById(R.id.bearer_bitmask_layout)
        val networkTypeBitmaskLayout: TextInputLayout = view.findViewById(R.id.network_type_bitmask_layout)
        val carrierIdLayout: TextInputLayout = view.findViewById(R.id.carrier_id_layout)

        nameEditText = view.findViewById(R.id.name_et)
        apnEditText = view.findViewById(R.id.apn_et)
        mccEditText = view.findViewById(R.id.mcc_et)
        mncEditText = view.findViewById(R.id.mnc_et)
        portEditText = view.findViewById(R.id.port_et)
        typeEditText = view.findViewById(R.id.type_et)
        proxyEditText = view.findViewById(R.id.proxy_et)
        userEditText = view.findViewById(R.id.user_et)
        passwordEditText = view.findViewById(R.id.password_et)
        serverEditText = view.findViewById(R.id.server_et)
        authTypeEditText = view.findViewById(R.id.auth_type_et)
        mmscEditText = view.findViewById(R.id.mmsc_et)
        mmsProxyEditText = view.findViewById(R.id.mms_proxy_et)
        mmsPortEditText = view.findViewById(R.id.mms_port_et)
        numericEditText = view.findViewById(R.id.numeric_et)
        protocolEditText = view.findViewById(R.id.protocol_et)
        roamingProtocolEditText = view.findViewById(R.id.roaming_protocol_et)
        mvnoTypeEditText = view.findViewById(R.id.mvno_type_et)
        mvnoMatchDataEditText = view.findViewById(R.id.mvno_match_data_et)
        subscriptionIdEditText = view.findViewById(R.id.sub_id_et)
        bearerEditText = view.findViewById(R.id.bearer_et)
        bearerBitmaskEditText = view.findViewById(R.id.bearer_bitmask_et)
        networkTypeBitmaskEditText = view.findViewById(R.id.network_type_bitmask_et)
        carrierIdEditText = view.findViewById(R.id.carrier_id_et)

        saveButton = view.findViewById(R.id.btn_save)
        // The save button gets the filled button background here in code.
        saveButton.setBackgroundResource(R.drawable.material_button_filled)
        discardButton = view.findViewById(R.id.btn_discard)

        preferSwitch = view.findViewById(R.id.switch_prefer)
        advancedOptionsSwitch = view.findViewById(R.id.switch_advanced_options)
        carrierEnabledSwitch = view.findViewById(R.id.switch_enabled)
        currentApnSwitch = view.findViewById(R.id.switch_current)

        advancedOptionsLayout = view.findViewById(R.id.layout_advanced_options)

        val btnLayout: ConstraintLayout = view.findViewById(R.id.btn_layout)

        // With isFocusable false, a tap opens the sheet instead of the keyboard, so this text
        // changes only through onOptionsDismissed. The hint must be a plain String, or the cast
        // fails. The current text is passed so the sheet can mark the existing choice.
        authTypeEditText.apply {
            isClickable = true
            isFocusable = false
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    showOptionsDialog(
                        this@AddAPNFragment,
                        authTypeKey,
                        authTypeLayout.hint as String,
                        authTypeChoices,
                        authTypeEditText.text?.toString()
                    )
                }
            })
        }

        // Works the same way as the auth-type picker, using the bearer key and choices.
        bearerEditText.apply {
            isClickable = true
            isFocusable = false
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    showOptionsDialog(
                        this@AddAPNFragment,
                        bearerTypeKey,
                        bearerLayout.hint as String,
                        bearerChoices,
                        bearerEditText.text?.toString()
                    )
                }
            })
        }

        // Works the same way as the auth-type picker, using the MVNO-type key and choices.
        mvnoTypeEditText.apply {
            isClickable = true
            isFocusable = false
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    showOptionsDialog(
                        this@AddAPNFragment,
                        mvnoTypeKey,
                        mvnoTypeLayout.hint as String,
                        mvnoTypeChoices,
                        mvnoTypeEditText.text?.toString()
                    )
                }
            })
        }

        saveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                // Old errors are cleared first so that fields the user has fixed lose their
                // message on this attempt.
                nameLayout.error = null
                apnLayout.error = null
                mccLayout.error = null
                mncLayout.error = null

                var error = false
                var invalidName = false
                var name = nameEditText.text.toString()
                // Allows only ASCII letters and digits with nothing else. The star means an empty
                // name passes this check and is caught by the length check below.
                val regex: Pattern = Pattern.compile("^[a-zA-Z0-9]*$")
                val m = regex.matcher(name)
                m.matches()
                if (!regex.matcher(name).matches()) {
                    invalidName = true
                    nameLayout.error = getString(R.string.apn_name_required)
                    error = true
                }

                // The name must be 1 to 32 characters, counted on the untrimmed text. This check
                // runs after the character check, so when both fail the length message wins: a
                // 33-character name with a dash shows the length error.
                if (!(1..32).contains(nameEditText.text.toString().length)) {
                    invalidName = true
                    nameLayout.error = getString(R.string.apn_name_19)
                    error = true
                }

                var invalidAPN = false
                // The APN needs 2 to 32 characters of untrimmed text. Its characters are not
                // checked.
                if(!(2..32).contains(apnEditText.text.toString().length)) {
                    invalidAPN = true
                    apnLayout.error = getString(R.string.apn_required)
                    error = true
                }

                var invalidMCC = false
                // MCC is trimmed and must be 1 to 3 characters. Only the length is checked: "310"
                // passes, "3101" fails, and " 31 " passes as "31".
                val mcc = mccEditText.text.toString().trim()
                if (mcc.isEmpty()) {
                    invalidMCC = true
                    mccLayout.error = getString(R.string.mcc_required)
                    error = true
                }
                else if(mcc.length > 3) {
                    invalidMCC = true
                    mccLayout.error = getString(R.string.invalid_mcc)
                    error = true
                }

                var invalidMNC = false
                // MNC follows the same rules as MCC, with its own messages.
                val mnc = mncEditText.text.toString().trim()
                if (mnc.isEmpty()) {
                    invalidMNC = true
                    mncLayout.error = getString(R.string.mnc_required)
                    error = true
                }
                else if(mnc.length > 3) {
                    invalidMNC = true
                    mncLayout.error = getString(R.string.invalid_mnc)
                    error = true
                }

                // successful is simply the opposite of error.
                var successful = !error

                // Shows one general message and focuses the first failing field in form order:
                // name, then APN, then MCC. MNC gets focus only when it is the sole remaining
                // failure.
                if (error) {
                    (activity as MainActivity).showErrorMessage(getString(R.string.invalid_input))

                    if(invalidName) {
                        nameLayout.requestFocus()
                    }
                    else if(invalidAPN) {
                        apnLayout.requestFocus()
                    }
                    else if(invalidMCC) {
                        mccLayout.requestFocus()
                    }
                    else {
                        mncLayout.requestFocus()
                    }
                } else {
                    successful = true
                }

                if (successful) {
                    // The constructor takes the trimmed name, APN, MCC, MNC and port. The values
                    // match what was checked above, except that the name and APN were checked
                    // before trimming.
                    val apnConfig = APNConfigData(nameEditText.text?.trim().toString(), apnEditText.text?.trim().toString(), mccEditText.text?.trim().toString(), mncEditText.text?.trim().toString(),
                        portEditText.text?.trim().toString())
                    // Optional text fields are trimmed. An empty field is stored as an empty
                    // string, not null.
                    apnConfig.type = typeEditText.text?.trim()?.toString()
                    apnConfig.proxy = proxyEditText.text?.trim()?.toString()
                    apnConfig.user = userEditText.text?.trim()?.toString()
                    apnConfig.password = passwordEditText.text?.trim()?.toString()
                    apnConfig.server = serverEditText.text?.trim()?.toString()
                    // The text is matched against authTypeOptions ignoring case, and its position
                    // is stored. For example, "pap/chap" stores 3. An empty or unmatched field
                    // leaves authType unassigned.
                    val authType = authTypeEditText.text?.trim()?.toString()
                    var authTypeInt: Int? = null
                    for(i in 0 until authTypeOptions.size) {
                        if(authType != null && authType.equals(authTypeOptions[i], true)) {
                            authTypeInt = i
                            break
                        }
                    }
                    if(authTypeInt != null) {
                        apnConfig.authType = authTypeInt
                    }
                    apnConfig.MMSC = mmscEditText.text?.trim()?.toString()
                    apnConfig.MMSProxy = mmsProxyEditText.text?.trim()?.toString()
                    apnConfig.MMSport = mmsPortEditText.text?.trim()?.toString()
                    apnConfig.numeric = numericEditText.text?.trim()?.toString()
                    apnConfig.protocol = protocolEditText.text?.trim()?.toString()
                    apnConfig.roamingProtocol = roamingProtocolEditText.text?.trim()?.toString()
                    apnConfig.MVNOType = mvnoTypeEditText.text?.trim()?.toString()
                    apnConfig.MVNOMatchData = mvnoMatchDataEditText.text?.trim()?.toString()
                    // The text is parsed as a base-10 Long. Empty or non-numeric input such as
                    // "12a" gives null.
                    apnConfig.subscriptionID = subscriptionIdEditText.text?.trim()?.toString()?.toLongOrNull(10)

                    // The bearer maps to its position in bearerOptions in the same way: "LTE"
                    // stores 14. No match leaves bearer unassigned.
                    val bearerType = bearerEditText.text?.trim()?.toString()
                    var bearerTypeInt: Int? = null
                    for(i in 0 until bearerOptions.size) {
                        if(bearerType != null && bearerType.equals(bearerOptions[i], true)) {
                            bearerTypeInt = i
                            break
                        }
                    }
                    if(bearerTypeInt != null) {
                        apnConfig.bearer = bearerTypeInt
                    }

                    // Both bitmasks are parsed as base-10 Int. Non-numeric text, or a value beyond
                    // the Int range such as "3000000000", gives null.
                    apnConfig.bearerBitmask = bearerBitmaskEditText.text?.trim()?.toString()?.toIntOrNull(10)
                    apnConfig.networkTypeBitmask = networkTypeBitmaskEditText.text?.trim()?.toString()?.toIntOrNull(10)
                    apnConfig.carrierID = carrierIdEditText.text?.trim()?.toString()
                    apnConfig.carrierEnabled = carrierEnabledSwitch.isChecked
                    // The switch states are copied last, and then the finished config goes to
                    // MainActivity.onAdd.
                    apnConfig.preferred = preferSwitch.isChecked
                    ((activity as MainActivity)).onAdd(apnConfig)
                }
            }
        })

        // Leaves through MainActivity's back-stack handling without building a config, so anything
        // typed is dropped.
        discardButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                ((activity as MainActivity)).popContainerOrActivityBackStack()
            }
        })

        // Only shows or hides the advanced panel. Hidden fields keep their text and are still
        // saved.
        advancedOptionsSwitch.setOnCheckedChangeListener(object:
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked) {
                    advancedOptionsLayout.visibility = View.VISIBLE
                }
                else {
                    advancedOptionsLayout.visibility = View.GONE
                }
            }
        })

        // Edit mode needs both the "edit_mode" flag and a non-empty "apn_config" JSON string. If
        // parsing throws, editMode stays false and the form behaves as Add APN with empty fields.
        if(arguments != null && requireArguments().getBoolean("edit_mode")) {
            if(!requireArguments().getString("apn_config").isNullOrEmpty()) {
                try {
                    apnConfig = Util.getObjectMapper().readValue(requireArguments().getString("apn_config"), APNConfigData::class.java)
                    editMode = true
                }
                catch(e: Exception) {
                    e.localizedMessage
                }
            }
        }

        return view
    }

    override fun onApnOptionsUpdated(option: String) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDetached() {

    }

    /**
     * Runs on every resume, so coming back to this fragment in edit mode writes the loaded values
     * over any unsaved changes.
     */
    override fun onResume() {
        super.onResume()

        actionBarMenuController?.hideActionBarMenu()

        if(editMode) {
            nameEditText.setText(apnConfig?.name)
            apnEditText.setText(apnConfig?.APN)
            mccEditText.setText(apnConfig?.MCC)
            mncEditText.setText(apnConfig?.MNC)
            // Of the four required fields, only the name stays editable in edit mode. APN, MCC and
            // MNC keep their loaded values.
            nameEditText.isEnabled = true
            apnEditText.isEnabled = false
            mccEditText.isEnabled = false
            mncEditText.isEnabled = false
            portEditText.setText(apnConfig?.port)
            typeEditText.setText(apnConfig?.type)
            proxyEditText.setText(apnConfig?.proxy)
            userEditText.setText(apnConfig?.user)
            passwordEditText.setText(apnConfig?.password)
            serverEditText.setText(apnConfig?.server)
            // The stored position is turned back into a label only when it is in range: 2 gives
            // "CHAP", while 7 or -1 gives an empty string and leaves the field as it is.
            val authType = apnConfig?.authType?.let { authType ->
                if (authType >= 0 && authType < authTypeOptions.size) authTypeOptions[authType] else ""
            }
            if(!authType.isNullOrEmpty()) {
                authTypeEditText.setText(authType)
            }
            mmscEditText.setText(apnConfig?.MMSC)
            mmsProxyEditText.setText(apnConfig?.MMSProxy)
            mmsPortEditText.setText(apnConfig?.MMSport)
            numericEditText.setText(apnConfig?.numeric)
            protocolEditText.setText(apnConfig?.protocol)
            roamingProtocolEditText.setText(apnConfig?.roamingProtocol)
            mvnoTypeEditText.setText(apnConfig?.MVNOType)
            mvnoMatchDataEditText.setText(apnConfig?.MVNOMatchData)
            subscriptionIdEditText.setText(apnConfig?.subscriptionID?.toString())

            // Bearer uses the same bounds check: 14 gives "LTE", and 25 leaves the field as it is.
            val bearerType = apnConfig?.bearer?.let { bearerType ->
                if (bearerType >= 0 && bearerType < bearerOptions.size) bearerOptions[bearerType] else ""
            }
            if(!bearerType.isNullOrEmpty()) {
                bearerEditText.setText(bearerType)
            }

            bearerBitmaskEditText.setText(apnConfig?.bearerBitmask?.toString())
            networkTypeBitmaskEditText.setText(apnConfig?.networkTypeBitmask?.toString())
            carrierIdEditText.setText(apnConfig?.carrierID)
            // Comparing with true turns a null config or a null flag into an unchecked switch.
            carrierEnabledSwitch.isChecked = apnConfig?.carrierEnabled == true
            preferSwitch.isChecked = apnConfig?.preferred == true
            currentApnSwitch.isChecked = apnConfig?.current == true
        }
    }

    /**
     * Hides the soft keyboard when the fragment is destroyed. This step is skipped when the
     * fragment is no longer attached to an activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        val currentActivity = activity
        if (currentActivity != null) {
            val imm = currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            //Find the currently focused view, so we can grab the correct window token from it.
            var view = currentActivity.currentFocus
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = View(currentActivity)
            }
            // A flag value of 0 asks for no extra hide conditions.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
