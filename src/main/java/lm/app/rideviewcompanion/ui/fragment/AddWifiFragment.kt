/*
 * Collects a Wi-Fi hotspot SSID and password and passes them to SmartCamera.connectToWifi. Discard
 * hides the keyboard and pops the back stack. Save validates both trimmed fields first: any empty
 * field gets an inline error, a general message is shown and focus moves to the first empty field;
 * otherwise the trimmed values are sent, the screen is popped and a success message appears. The
 * host must be MainActivity, because each button casts the activity to that type.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import dalladex.lib.SmartCamera
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.activities.MainActivity

class AddWifiFragment : BaseFragment() {

    companion object {
        /**
         * Uses the window token of whichever view in the activity holds focus. It does nothing
         * when no view is focused or the activity is null, and any exception is swallowed.
         */
        fun hideKeyboard(aWifiFragment: AddWifiFragment) {
            try {
                val view = aWifiFragment.activity?.currentFocus
                if (view != null) {
                    (aWifiFragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                        ?.hideSoftInputFromWindow(view.windowToken, 0)
                }
            } catch (e: Exception) {}
        }
    }

    private lateinit var ssidLayout: TextInputLayout
    private lateinit var passwordLayout: TextInputLayout
    private lateinit var ssidEt: TextInputEditText
    private lateinit var passwordEt: TextInputEditText
    private lateinit var saveBtn: MaterialButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val layout = inflater.inflate(R.layout.fragment_add_wifi, container, false)
        // The lateinit views are assigned here and read only from the click listeners, which
        // cannot fire before this point.
        ssidLayout = layout.findViewById(R.id.ssid_layout)
        passwordLayout = layout.findViewById(R.id.password_layout)
        ssidEt = layout.findViewById(R.id.ssid_et)
        passwordEt = layout.findViewById(R.id.password_et)
        saveBtn = layout.findViewById(R.id.btn_save)

        layout.findViewById<MaterialButton>(R.id.btn_discard)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    hideKeyboard(this@AddWifiFragment)
                    (activity as MainActivity).popContainerOrActivityBackStack()
                }
            })

        saveBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Errors left by an earlier press are cleared first, so a field that has since
                // been filled no longer shows one.
                ssidLayout.error = null
                passwordLayout.error = null
                // Emptiness is tested on trimmed text, so a field holding only spaces counts
                // as empty, matching the value that is sent.
                val isEmptySsid = "${ssidEt.text?.trim()}".isEmpty()
                if (isEmptySsid) {
                    ssidLayout.error = getString(R.string.empty_ssid_field)
                }

                val isEmptyPassword = "${passwordEt.text?.trim()}".isEmpty()
                if (isEmptyPassword) {
                    passwordLayout.error = getString(R.string.empty_password_field)
                }

                var areFieldValid = true
                // Both fields are checked before this point, so both can show errors at once. When
                // both are empty, focus goes to the SSID field.
                if (isEmptySsid || isEmptyPassword) {
                    (activity as MainActivity)
                        .showInfoMessage(getString(R.string.invalid_input))

                    if (isEmptySsid) {
                        ssidLayout.requestFocus()
                    } else if (isEmptyPassword) {
                        passwordLayout.requestFocus()
                    }
                    areFieldValid = false
                }

                if (areFieldValid) {
                    hideKeyboard(this@AddWifiFragment)
                    // The success message at 269 follows this call directly and does not depend on
                    // any result from it.
                    SmartCamera.connectToWifi(
                        activity,
                        "${ssidEt.text?.trim()}",
                        "${passwordEt.text?.trim()}"
                    )

                    (activity as MainActivity).apply {
                        popContainerOrActivityBackStack()
                        showInfoMessage(getString(R.string.hotspot_saved_successfully))
                    }
                }
            }
        })

        return layout
    }

    override fun resetState() {}

    override fun getTitle(activity: FragmentActivity): String {
        return "Add Wi-Fi Hotspot"
    }

    override fun isRefreshable(): Boolean {
        return false
    }

    override fun loadData() {
    }

    override fun handleResult(context: Context?, returnCode: Int, value: String?) {}

    override fun onViewDetached() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
