/*
 * Shows short text messages. One kind is a plain system toast on the SDK manager's context. The
 * others are custom-layout toasts built on a given activity, one placed at the top and one
 * centered.
 */
package com.torrora.android.sdk.util

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.torrora.android.sdk.R
import com.torrora.android.sdk.QuickGameManager

object ToastUtil {

    /**
     * A null message is dropped before any other check, and the toast uses QuickGameManager's
     * context, not an activity.
     */
    fun showToast(message: String?) {
        message?.also {
            // Skipped only when the message is empty while a context is available
            if (!TextUtils.isEmpty(it) || (QuickGameManager.getInstance().context == null)) {
                Toast.makeText(QuickGameManager.getInstance().context, message, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Inflates qg_toast_white_bg with the activity's toast_layout view as root and writes message
     * into tv_content. It shows the toast long, at the top, offset down by 40 converted through
     * DensityUtils.dp2px.
     */
    fun showLightToast(activity: Activity, message: String?) {
        val layout = View.inflate(
            activity, R.layout.qg_toast_white_bg,
            activity.findViewById<ViewGroup>(R.id.toast_layout)
        )
        val textView = layout.findViewById<TextView>(R.id.tv_content)
        textView.text = message
        val toast = Toast(activity)
        toast.setGravity(Gravity.TOP, 0, DensityUtils.dp2px(activity, 40f))
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }

    /**
     * Works like showLightToast but with the qg_toast layout, centered with no offset and a short
     * duration.
     */
    fun showCenterToast(activity: Activity, message: String?) {
        val layout = View.inflate(
            activity, R.layout.qg_toast,
            activity.findViewById<ViewGroup>(R.id.toast_layout)
        )
        val textView = layout.findViewById<TextView>(R.id.tv_content)
        textView.text = message
        val toast = Toast(activity)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = layout
        toast.show()
    }



}
