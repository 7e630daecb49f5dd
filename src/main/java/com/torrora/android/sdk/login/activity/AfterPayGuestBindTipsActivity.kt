/*
 * Hosts the guest-account pages in one container and shows one page at a time by hiding the
 * others. On a fresh start onCreate opens the guest notice page (step 6). After a recreate it puts
 * the pages the fragment manager restored back into the fields. EventBus messages, handled on the
 * main thread, either close the activity (types 0, 10 and 11) or choose the next page through
 * switchFragment. switchFragment hides every page held in a field, then adds or shows the page for
 * the step in a single transaction. Each page is created once and reused, so its field also
 * records whether it has been added.
 */
package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.FragmentTransaction

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.event.EventMessage
import com.torrora.android.sdk.login.ui.AfterPayGuestNotificationFragment
import com.torrora.android.sdk.login.ui.BindEmailFragment
import com.torrora.android.sdk.login.ui.BindEmailRegisteredFragment
import com.torrora.android.sdk.login.ui.ForgetEmailFragment
import com.torrora.android.sdk.login.ui.GuestBindFragment
import com.torrora.android.sdk.login.ui.ResetPasswordFragment

import kotlin.jvm.JvmStatic

class AfterPayGuestBindTipsActivity : BaseActivity() {
    /**
     * Launches this activity from the given activity with no extras; the first page is chosen in
     * onCreate, not by the caller.
     */
    companion object Starter {
        @JvmStatic
        fun start(activity: Activity) {
            val starter = Intent(activity, AfterPayGuestBindTipsActivity::class.java)
            activity.startActivity(starter)
        }
    }
    /**
     * Each field holds the page for its steps once added, or null before that. hideAllFragments
     * hides only non-null fields, so a page not stored here would stay visible under the next one.
     */
    private var guestTipsFragment: GuestBindFragment? = null
    private var bindEmailFragment: BindEmailFragment? = null
    private var bindEmailRegisteredFragment: BindEmailRegisteredFragment? = null
    private var resetPasswordFragment: ResetPasswordFragment? = null
    private var forgetEmailFragment: ForgetEmailFragment? = null
    private var guestNotificationFragment: AfterPayGuestNotificationFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        // After a recreate the fragment manager has restored the pages, the shown one included:
        // they go back into their fields, so later switches hide them.
        if (savedInstanceState != null) {
            supportFragmentManager.fragments.forEach {
                when (it) {
                    is AfterPayGuestNotificationFragment -> guestNotificationFragment = it
                    is GuestBindFragment -> guestTipsFragment = it
                    is BindEmailFragment -> bindEmailFragment = it
                    is BindEmailRegisteredFragment -> bindEmailRegisteredFragment = it
                    is ResetPasswordFragment -> resetPasswordFragment = it
                    is ForgetEmailFragment -> forgetEmailFragment = it
                }
            }
            // Returning here skips switchFragment(6), so the page that was showing before the
            // recreate stays the one on screen.
            return
        }
        switchFragment(6, null)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: EventMessage) {
        // Types 0, 10 and 11 close the activity without a page switch. Every other type, unknown
        // ones included, goes to switchFragment as a step number.
        if(message.type == 0 || message.type == 10 || message.type == 11){
            finish()
            return
        }
        switchFragment(message.type, message.data)
    }
    /**
     * Builds the arguments, hides every page, then adds or shows the page for step in one
     * transaction. Example: the first step 72 with extra "x" adds a BindEmailFragment tagged "72"
     * with data "x". A later step 72 with a null extra reuses it but replaces its arguments with
     * an empty bundle, so the old data is gone. A step with no case hides every page and shows
     * none.
     */
    private fun switchFragment(step: Int, extra: String?) {
        Log.d("QGGuestBindAfterPay", "switchFragment $step $extra")
        val bundle = Bundle()
        // A null extra leaves the bundle empty instead of storing a null data value.
        if (extra != null) {
            bundle.putString("data", extra)
        }
        val ft = supportFragmentManager.beginTransaction()
        // Hiding must come first: the chosen page is hidden and then shown in the same
        // transaction, and the later show wins, so only that page ends up visible.
        hideAllFragments(ft)
        when (step) {
            6 -> {
                if (guestNotificationFragment == null) {
                    guestNotificationFragment = AfterPayGuestNotificationFragment.newInstance().also {
                        it.arguments = bundle
                    }
                    ft.add(R.id.qg_main_content, guestNotificationFragment!!, step.toString())
                } else {
                    guestNotificationFragment!!.arguments = bundle
                    ft.show(guestNotificationFragment!!)
                }
            }
            // Steps 1 and 7 share one GuestBindFragment. Its tag is "1" or "7", whichever step
            // added it first. It gets no bundle, so extra is ignored here.
            1,
            7 ->{
                if (guestTipsFragment == null) {
                    guestTipsFragment = GuestBindFragment.newInstance()
                    ft.add(R.id.qg_main_content, guestTipsFragment!!, step.toString())
                } else {
                    ft.show(guestTipsFragment!!)
                }
            }
            72 -> {
                if (bindEmailFragment == null) {
                    bindEmailFragment = BindEmailFragment.newInstance().also { it.arguments = bundle }
                    ft.add(R.id.qg_main_content, bindEmailFragment!!, step.toString())
                } else {
                    bindEmailFragment!!.arguments = bundle
                    ft.show(bindEmailFragment!!)
                }
            }
            73 -> {
                if (bindEmailRegisteredFragment == null) {
                    bindEmailRegisteredFragment = BindEmailRegisteredFragment.newInstance().also { it.arguments = bundle }
                    ft.add(R.id.qg_main_content, bindEmailRegisteredFragment!!, step.toString())
                } else {
                    bindEmailRegisteredFragment!!.arguments = bundle
                    ft.show(bindEmailRegisteredFragment!!)
                }
            }

            40 -> {
                if (resetPasswordFragment == null) {
                    resetPasswordFragment = ResetPasswordFragment.newInstance().also { it.arguments = bundle }
                    ft.add(R.id.qg_main_content, resetPasswordFragment!!, step.toString())
                } else {
                    resetPasswordFragment!!.arguments = bundle
                    ft.show(resetPasswordFragment!!)
                }
            }
            // Like the guest tips page, this page gets no arguments, so any extra is dropped.
            41 -> {
                if (forgetEmailFragment == null) {
                    forgetEmailFragment = ForgetEmailFragment.newInstance()
                    ft.add(R.id.qg_main_content, forgetEmailFragment!!, step.toString())
                } else {
                    ft.show(forgetEmailFragment!!)
                }
            }
        }
        // commitAllowingStateLoss lets a switch that an event triggers after the state was saved
        // go through instead of throwing. The cost is that this change may not survive a recreate.
        ft.commitAllowingStateLoss()
    }

    /**
     * Queues a hide for every page already held in a field. It only adds operations to ft and
     * commits nothing itself.
     */
    private fun hideAllFragments(ft: FragmentTransaction) {
        if (guestNotificationFragment != null) {
            ft.hide(guestNotificationFragment!!)
        }
        if (guestTipsFragment != null) {
            ft.hide(guestTipsFragment!!)
        }
        if (bindEmailFragment != null) {
            ft.hide(bindEmailFragment!!)
        }
        if (bindEmailRegisteredFragment != null) {
            ft.hide(bindEmailRegisteredFragment!!)
        }
        if (resetPasswordFragment != null) {
            ft.hide(resetPasswordFragment!!)
        }
        if (forgetEmailFragment != null) {
            ft.hide(forgetEmailFragment!!)
        }
    }
}
