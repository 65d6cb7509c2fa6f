/*
 * Runs a 60-second countdown while waiting for a user image to be uploaded and shows the seconds
 * left in the status text. handleResult marks the upload by setting the shared imageUploaded flag;
 * the next tick sees it, cancels the timer and clears the flag. If the countdown ends with no
 * upload, the hosting activity is asked through UserImageInterface to clear the user images.
 * resetState restarts the countdown, and onDestroyView cancels it.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.databinding.FragmentImageVerifyBinding
import lm.app.rideviewcompanion.interfaces.UserImageInterface

class ImageVerifyFragment : BaseFragment() {
    var countDownTimer: CountDownTimer? = null
    /**
     * Gives the timeout and the tick interval in milliseconds: a 60 s countdown that updates once
     * per second.
     */
    val timeoutMillis: Long = 60000
    val tickMillis: Long = 1000

    companion object {
        /**
         * Kept in the companion object, so it is shared by all instances and survives view
         * recreation.
         */
        var imageUploaded = false
    }

    lateinit var binding : FragmentImageVerifyBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
    View {
        binding = FragmentImageVerifyBinding.inflate(layoutInflater)
        return binding.root
    }
    override fun getTitle(activity: FragmentActivity): String = ""

    /**
     * Back navigation is blocked while this screen is waiting.
     */
    override fun isBackAllowed(): Boolean {
        return false
    }

    override fun isRefreshable(): Boolean {
        return false
    }

    override fun loadData() = Unit

    override fun resetState() {
        stopTimer()
    }

    /**
     * Any result counts as an upload, because whatHappened and status are not checked.
     */
    override fun handleResult(context: Context?, whatHappened: Int, status: String?) {
        imageUploaded = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.progressBar.getIndeterminateDrawable().setColorFilter(resources.getColor(R.color.widget_background),
            PorterDuff.Mode.MULTIPLY)
        activity?.let{
            it.runOnUiThread(Runnable {
                // Created inside runOnUiThread so that the timer's callbacks, which update binding
                // views, run on the main thread.
                countDownTimer = object : CountDownTimer(timeoutMillis, tickMillis) {
                    override fun onTick(millisUntilFinished: Long) {
                        if (!imageUploaded) {
                            // Integer division truncates, so 42,700 ms left shows as 42.
                            val remainingSeconds = (millisUntilFinished / 1000).toInt()
                            binding.statusText.text = "${it.getString(R.string.connect_qr_code_scan_timeout_countdown)} $remainingSeconds ${it.getString(R.string.connect_qr_code_scan_timeout_countdown2)}"
                        } else {
                            cancel()
                            imageUploaded = false
                        }
                    }

                    // The cast throws if the activity does not implement UserImageInterface, and
                    // the catch drops that error as well as any thrown by clearUserImages.
                    override fun onFinish() {
                        activity?.let {
                            try {
                                if (! imageUploaded)
                                    (it as UserImageInterface).clearUserImages()
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                (countDownTimer as CountDownTimer).start()
            })
        }
    }

    // Cancels the running countdown and starts a new one.
    fun stopTimer() {
        countDownTimer?.cancel()
        // Cleared before the new timer starts, so an earlier upload does not cancel the fresh
        // countdown on its first tick.
        imageUploaded = false
        activity?.let{
            it.runOnUiThread(Runnable {
                countDownTimer = object : CountDownTimer(timeoutMillis, tickMillis) {
                    override fun onTick(millisUntilFinished: Long) {
                        if (!imageUploaded) {
                            val remainingSeconds = (millisUntilFinished / 1000).toInt()
                            binding.statusText.text = "${it.getString(R.string.connect_qr_code_scan_timeout_countdown)} $remainingSeconds ${it.getString(R.string.connect_qr_code_scan_timeout_countdown2)}"
                        } else {
                            cancel()
                            imageUploaded = false
                        }
                    }

                    override fun onFinish() {
                        activity?.let {
                            try {
                                if (! imageUploaded)
                                    (it as UserImageInterface).clearUserImages()
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                (countDownTimer as CountDownTimer).start()
            })
        }
    }

    override fun onViewDetached() {
    }

    override fun onDestroyView() {
        // Cancelled before the view goes away, because pending ticks would otherwise write to the
        // binding of a destroyed view.
        countDownTimer?.cancel()
        super.onDestroyView()
    }

}
