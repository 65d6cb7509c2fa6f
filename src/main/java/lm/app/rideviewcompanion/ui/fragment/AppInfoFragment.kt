/*
 * Shows a full-width dialog with the app version, text views whose links can be tapped, and a
 * close button that dismisses it.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.app.Dialog
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.main.MainViewModel

class AppInfoFragment : DialogFragment() {
    override fun onResume() {
        super.onResume()
        // The dialog window exists only after the dialog is created, so its width is set here each
        // time the fragment resumes.
        val params = dialog!!.window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog!!.window!!
            .setAttributes(params)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupDialog(
        dialogInterface: Dialog,
        i: Int
    ) {
        super.setupDialog(dialogInterface, i)
        val mainViewModel =
            ViewModelProviders.of(activity!!).get(
                MainViewModel::class.java
            )

        val view = View.inflate(context, R.layout.fragment_app_info, null)
        dialogInterface.setContentView(view)

        val tvAppInfo = view.findViewById<TextView>(R.id.tv_app_version)
        val tvPrivacy = view.findViewById<TextView>(R.id.tv_credits_storyset)
        val tvTerms = view.findViewById<TextView>(R.id.tv_freepik)
        val btnClose = view.findViewById<ImageView>(R.id.btn_close)

        // Version label is a fixed literal, not read from the package.
        tvAppInfo.text = "v1.4.0"

        // One shared LinkMovementMethod lets links inside both text views be tapped.
        val movementMethod = LinkMovementMethod.getInstance()
        tvPrivacy.movementMethod = movementMethod
        tvTerms.movementMethod = movementMethod

        btnClose.setOnClickListener(View.OnClickListener { view ->
            dismiss()
        })
    }
}
