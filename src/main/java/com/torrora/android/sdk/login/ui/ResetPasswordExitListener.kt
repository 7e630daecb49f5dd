/*
 * A stateless click listener that posts EventMessage code 1 on the default EventBus, used as the
 * reset-password exit button.
 */
package com.torrora.android.sdk.login.ui

import android.view.View
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.event.EventMessage

internal object ResetPasswordExitListener : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(EventMessage(1))
    }
}
