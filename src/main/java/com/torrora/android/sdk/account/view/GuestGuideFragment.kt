/*
 * Shows the guest-account guide screen and turns each tap into a BusEvent posted on the default
 * EventBus, leaving the response to whoever subscribes. The exit and bind buttons use stateless
 * singleton listeners that post the no-argument event and code 10. The switch button posts code 0
 * and then asks QuickGameManager to switch accounts, and the link text opens a fixed address in a
 * browser. No state is kept.
 */
package com.torrora.android.sdk.account.view

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.base.BaseFragment
import com.torrora.android.sdk.event.BusEvent
import com.torrora.android.sdk.util.BrowserUtils
import org.greenrobot.eventbus.EventBus

/**
 * 游客登录 - 引导
 */
class GuestGuideFragment: BaseFragment() {
    companion object {
        fun newInstance(): GuestGuideFragment {
            return GuestGuideFragment()
        }
    }

    override fun initViews(view: View) {
        view.let {
            it.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(ExitClickListener)
            it.findViewById<Button>(R.id.btn_switch).setOnClickListener {
                // Posted before switchAccount is called, so subscribers receive code 0 ahead of
                // whatever that call does.
                EventBus.getDefault().post(BusEvent(0))
                QuickGameManager.getInstance().switchAccount(activity)
            }
            it.findViewById<Button>(R.id.btn_to_bind).setOnClickListener(BindClickListener)

            it.findViewById<TextView>(R.id.tv_url).setOnClickListener {
                // If the fragment is detached there is no activity, and the tap does nothing.
                activity?.let {
                    BrowserUtils.openUrl(it, "https://game-portal.example")
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.qg_fragment_user_center_index_for_guest_guide

    /**
     * As an object, one instance serves every fragment; it uses no fragment state, only the
     * EventBus.
     */
    private object ExitClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // 退出
            EventBus.getDefault().post(BusEvent())
        }
    }

    private object BindClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // 绑定邮箱
            EventBus.getDefault().post(BusEvent(10))
        }
    }

    override fun initData() {
    }

}
