package com.zalbetro.bankotp.helper

import android.content.Context
import android.widget.TextView
import android.widget.Toast
import com.zalbetro.bankotp.R
import com.zalbetro.bankotp.application.App

object ToastHelper {
    private var lastToast: Toast?=null

    fun showToast(context: Context?, message: String?, toastType: Int): Toast {
        // without a context, hand back the previous toast if there is one
        if (context == null && lastToast != null)
            return lastToast!!
        // Only one toast from this helper is shown at a time; the previous one is cancelled first.
        lastToast?.cancel()
        val inflater = App.getLayoutInflater()
        val layout = inflater.inflate(R.layout.toast_layout, null)
        val text = layout.findViewById<TextView>(R.id.toast_title)!!
        text.text = message

        lastToast = Toast.makeText(context, message, toastType)
        // The custom layout replaces the default view, so the message is shown through
        // toast_title.
        lastToast!!.view = layout //setting the view of custom toast layout
        return lastToast!!
    }
}
