/*
 * Tells the user that the name in the "data" argument is already registered and offers three ways
 * out. The exit button posts code 10, and "login another" posts code 7. Logout removes that
 * account from LocalTokenManager, posts an EventMessage with no arguments, then logs out through
 * QuickGameManager.
 */
package com.torrora.android.sdk.login.ui

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.R
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.base.BaseFragment
import com.torrora.android.sdk.event.EventMessage
import com.torrora.android.sdk.model.LocalTokenManager

/**
 * 该邮箱已被注册的提示，引导切换其他登录
 */
class BindEmailRegisteredFragment : BaseFragment() {
    companion object {
        fun newInstance(): BindEmailRegisteredFragment {
            return BindEmailRegisteredFragment()
        }
    }

    override fun initViews(view: View) {
        val name = arguments?.getString("data") ?: ""

        view.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(
                RegisteredExitListener
        )

        val tv = view.findViewById<TextView>(R.id.tv_content)
        val content = getString(R.string.qg_had_bind_content_for_login)
        // The "xxxxx" placeholder in the string resource is replaced with the registered name.
        tv.text = content.replace("xxxxx", name)
        view.findViewById<Button>(R.id.btn_login_another).setOnClickListener(
                RegisteredLoginAnotherListener
        )
        view.findViewById<Button>(R.id.btn_logout).setOnClickListener { v ->
            LocalTokenManager.getInstance().removeAccount(name)
            EventBus.getDefault().post(EventMessage())
            QuickGameManager.getInstance().logout(activity)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_login_guest_bind_email_had_registered
    }

    override fun initData() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
