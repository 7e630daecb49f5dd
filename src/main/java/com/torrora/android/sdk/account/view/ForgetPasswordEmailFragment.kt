/*
 * Collects an email in RegisterFormView. On submit it posts BusEvent(41) carrying that email on
 * the default EventBus, with no presenter and no check of its own. Exit and back both post
 * BusEvent(10).
 */
package com.torrora.android.sdk.account.view

import android.view.View
import android.widget.ImageButton
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseFragment
import com.torrora.android.sdk.event.BusEvent
import com.torrora.android.sdk.login.ui.widget.RegisterFormView

class ForgetPasswordEmailFragment : BaseFragment() {
    private lateinit var emailView: RegisterFormView

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_forget_password_email_input
    }

    override fun initViews(view: View) {

        emailView = RegisterFormView(view)
        emailView.setSubmitListener(View.OnClickListener {
            // emailView.email is read at click time, so the event carries whatever text is entered
            // at that moment.
            EventBus.getDefault().post(BusEvent(41, emailView.email))
        })
        view.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(ForgetPasswordEmailExitListener)
        view.findViewById<ImageButton>(R.id.ib_back).setOnClickListener(ForgetPasswordEmailBackListener)
    }

    override fun onLoadStart() {

    }

    private object ForgetPasswordEmailExitListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventBus.getDefault().post(BusEvent(10))
        }
    }
    private object ForgetPasswordEmailBackListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventBus.getDefault().post(BusEvent(10))
        }
    }


    companion object {

        fun newInstance(): ForgetPasswordEmailFragment {
            return ForgetPasswordEmailFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
