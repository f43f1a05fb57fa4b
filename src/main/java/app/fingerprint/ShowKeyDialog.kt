/*
 * Shows a key next to a username or card number in a dialog that the user cannot cancel, lets the
 * user copy the key to the clipboard, and closes itself after a two-minute countdown. The caller
 * sets usesCardNumber, firstView, username, cardNumber and key before the view is created. When
 * the view is created, bindViews fills in the texts and starts a CountDownTimer whose ticks drive
 * the circular progress indicator. When the timer finishes while the fragment is paused, it sets
 * timedOut, and onResume then dismisses the dialog. Every dismissal reaches onDismiss, which
 * notifies the optional callback.
 */
package app.fingerprint

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import com.zalbetro.bankotp.R
import com.zalbetro.bankotp.application.AppSettings
import com.zalbetro.bankotp.helper.ToastHelper
import com.zalbetro.bankotp.helper.Utility

class ShowKeyDialog : DialogFragment() {
    var callback: DismissCallback? = null
    private lateinit var cancelButton: Button
    private lateinit var copyButton: Button
    private lateinit var circularProgress: CircularProgressIndicator
    private lateinit var channelValue: TextView
    private lateinit var channelDec: TextView
    private lateinit var passwordValue: TextView
    private lateinit var passwordDec: TextView

    /**
     * These must be set before the view is created, because bindViews force-unwraps
     * usesCardNumber, firstView and key and throws if any of them is null.
     */
    var usesCardNumber: Boolean? = null
    var firstView: Boolean? = null
    var username: String? = null
    var cardNumber: String? = null
    var key: String? = null

    /**
     * The timer sets this when it finishes between onPause and onResume, so that the dismissal
     * waits until the fragment is back in the foreground.
     */
    var timedOut = false
    var isInForeground = true
        private set

    var timer: CountDownTimer? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
        // Keeps this fragment, its fields and its timer across configuration changes instead of
        // recreating them.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.setTitle("")
        // requestFeature must come before any content is added, which is why it runs before the
        // layout is inflated.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        val view = inflater.inflate(R.layout.dialog_show_key, container, false)
        Utility.applyDefaultLayoutDirection(view)
        return view
    }

    override fun onPause() {
        super.onPause()
        isInForeground = false
    }

    override fun onResume() {
        super.onResume()

        // the countdown ran out while paused, so close now
        if (timedOut)
            dismissDialog()

        isInForeground = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so that onFinish cannot try to dismiss a destroyed fragment.
        timer?.cancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        notifyCallback()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
        bindButtons()
    }

    private fun bindButtons() {
        cancelButton.setOnClickListener {
            timer?.cancel()
            dismissDialog()
        }
        copyButton.setOnClickListener {
            try {
                // If there is no activity, the force-unwrap below throws and the empty catch drops
                // the error, so nothing is copied and no toast is shown.
                val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText("", key)
                clipboard!!.setPrimaryClip(clip)
                ToastHelper.showToast(activity, getString(R.string.show_key_dialog_copy_done_message), Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
            }
        }
    }

    private fun bindViews(rootView: View) {
        cancelButton = rootView.findViewById<Button>(R.id.cancel_button)!!
        copyButton = rootView.findViewById<Button>(R.id.copy_button)!!
        circularProgress = rootView.findViewById<CircularProgressIndicator>(R.id.circular_progress)!!
        channelValue = rootView.findViewById<TextView>(R.id.channel_val)!!
        channelDec = rootView.findViewById<TextView>(R.id.channel_dec)!!
        passwordValue = rootView.findViewById<TextView>(R.id.password_value)!!
        passwordDec = rootView.findViewById<TextView>(R.id.password_dec)!!

        // This half-full value is a placeholder that the first onTick overwrites.
        circularProgress.setProgress(50.0, 100.0)

        // When usesCardNumber is false, the username goes in the label and cardNumber is shown as
        // is. Otherwise the card number is split into chunks of 4 by Utility.splitIntoChunks, and
        // the chunks are joined with " - ".
        if (!usesCardNumber!!) {
            channelDec.setText(context!!.getString(R.string.add_card_activity_username_prefix) + " " + username)
            channelValue.setText(cardNumber)
        } else {
            channelDec.setText(context!!.getString(R.string.add_card_activity_card_number_prefix))
            channelValue.setText(TextUtils.join(" - ", Utility.splitIntoChunks(cardNumber, 4)))
        }

        // Both language branches set the same strings, and any other language leaves passwordDec
        // unchanged.
        if (AppSettings.language == "FA") {
            passwordDec.setText(if (firstView!!) context!!.getString(R.string.token_list_header_text_first_view_part_one_maskan) else context!!.getString(R.string.token_list_header_text_part_one_maskan))
        } else if (AppSettings.language == "EN") {
            passwordDec.setText(if (firstView!!) context!!.getString(R.string.token_list_header_text_first_view_part_one_maskan) else context!!.getString(R.string.token_list_header_text_part_one_maskan))
        }

        // Puts a space between characters, so "4821" shows as "4 8 2 1".
        passwordValue.setText(TextUtils.join(" ", key!!.toList()))

        // Cancels a timer from an earlier view so that two countdowns never run on the retained
        // fragment.
        timer?.cancel()
        // Counts down 120000 ms and ticks every 1000 ms.
        timer = object : CountDownTimer(2 * 60 * 1000, 1000) {
            override fun onFinish() {
                if (isInForeground)
                    dismissDialog()
                else
                    timedOut = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Shows the percentage of time left: with 90000 ms remaining, 90000 / 120000 * 100
                // = 75.
                circularProgress.setCurrentProgress((millisUntilFinished.toDouble() / (2 * 60 * 1000).toDouble()) * 100.0)
            }
        }
        timer!!.start()
    }

    private fun dismissDialog() {
        dismiss()
    }

    private fun notifyCallback() {
        if (null != callback) {
            // Passes this dialog so the receiver can tell which dialog closed.
            callback!!.onDialogDismissed(this)
        }
    }

    interface DismissCallback {
        fun onDialogDismissed(dialog: ShowKeyDialog)
    }
}
