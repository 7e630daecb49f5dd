/*
 * Drives the login screens: one activity whose container shows one page at a time. The page is
 * picked by a step number, taken from the launch intent or from EventBus messages handled on the
 * main thread. switchFragment hides every page held in a field, then adds or shows the page for
 * the step, reusing each page once created, and records the step in currentPage. Event types 10
 * and 11 lead to completeLogin, directly or after a guest check that may show the guest notice
 * page first; type 0 closes the screen. The outcome goes to QuickGameManager as a QGUserHolder
 * state code.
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
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.event.ActionEvent
import com.torrora.android.sdk.event.EventMessage
import com.torrora.android.sdk.data.SdkDataManager
import com.torrora.android.sdk.login.ui.AutoLoginFragment
import com.torrora.android.sdk.login.ui.BindEmailFragment
import com.torrora.android.sdk.login.ui.BindEmailRegisteredFragment
import com.torrora.android.sdk.login.ui.ForgetEmailFragment
import com.torrora.android.sdk.login.ui.GuestBindFragment
import com.torrora.android.sdk.login.ui.GuestNotificationFragment
import com.torrora.android.sdk.login.ui.LoginIndexFragment
import com.torrora.android.sdk.login.ui.RegisterFragment
import com.torrora.android.sdk.login.ui.ResetPasswordFragment
import com.torrora.android.sdk.model.QGUserHolder

import kotlin.jvm.JvmStatic

class LoginActivity : BaseActivity() {
    companion object Starter {
        @JvmStatic
        fun start(activity: Activity) {
            start(activity, 1)
        }

        @JvmStatic
        fun start(activity: Activity, pageIndex: Int) {
            val starter = Intent(activity, LoginActivity::class.java)
            starter.putExtra("pageIndex", pageIndex)
            activity.startActivity(starter)
        }
    }

    private var loginFragment: LoginIndexFragment? = null
    private var registerFragment: RegisterFragment? = null
    private var autoLoginFragment: AutoLoginFragment? = null
    private var guestNotificationFragment: GuestNotificationFragment? = null
    private var guestTipsFragment: GuestBindFragment? = null
    private var bindEmailFragment: BindEmailFragment? = null
    private var bindEmailRegisteredFragment: BindEmailRegisteredFragment? = null
    private var resetPasswordFragment: ResetPasswordFragment? = null
    private var forgetEmailFragment: ForgetEmailFragment? = null
    /**
     * Last step passed to switchFragment, starting from the launch page index.
     * onUserInfoUpdateEvent checks it to decide whether to close.
     */
    private var currentPage: Int = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        // This is read on a recreate too. After a restore, currentPage is the launch page index
        // again, not the last page shown, until the next switch.
        currentPage = intent.getIntExtra("pageIndex", 1)
        // After a recreate the fragment manager has restored the pages, the shown one included:
        // they go back into their fields, so later switches hide them.
        if (savedInstanceState != null) {
            supportFragmentManager.fragments.forEach {
                when (it) {
                    is LoginIndexFragment -> loginFragment = it
                    is RegisterFragment -> registerFragment = it
                    is AutoLoginFragment -> autoLoginFragment = it
                    is GuestNotificationFragment -> guestNotificationFragment = it
                    is GuestBindFragment -> guestTipsFragment = it
                    is BindEmailFragment -> bindEmailFragment = it
                    is BindEmailRegisteredFragment -> bindEmailRegisteredFragment = it
                    is ResetPasswordFragment -> resetPasswordFragment = it
                    is ForgetEmailFragment -> forgetEmailFragment = it
                }
            }
            // Skipping switchFragment keeps the page that was showing before the recreate as the
            // one on screen.
            return
        }
        switchFragment(currentPage, null)
    }

    /**
     * Because super is not called, the back key neither pops a page nor closes the activity. The
     * ways out shown here are the events 0, 10 and 11 and onUserInfoUpdateEvent.
     */
    override fun onBackPressed() {
        // Disable back button - do nothing
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: EventMessage) {
        // Types 10 and 11 can both end with stateCode 1, but 11 first checks whether the user is a
        // guest. Type 0 closes the screen, and any other type is treated as a step.
        when (message.type) {
            11 -> handleLoginSuccess()
            10 -> completeLogin()
            0 -> {
                finish()
                // finish() only schedules the close, so this check still runs. stateCode 2 is set
                // only when no user data is stored; when a user exists, no holder is set here.
                val dataManager = SdkDataManager.getInstance()
                if (dataManager.userData == null) {
                    QuickGameManager.getInstance()
                        .setUserHolder(QGUserHolder().apply { stateCode = 2 })
                }
            }
            else -> {
                switchFragment(message.type, message.data)
            }
        }
    }

    /**
     * Handle login success event
     */
    fun handleLoginSuccess() {
        // A guest is moved to the guest notice page (step 6) and gets no state code on this path.
        // Completion waits for a later event such as type 10.
        Log.d("QGLoginActivity", "loginSuccess")
        val userData = SdkDataManager.getInstance().userData
        
        // Check if user is a guest account
        if (userData.isGuest) {
            // Show the guest notification page
            switchFragment(6, null)
        } else {
            // Complete login for non-guest accounts
            completeLogin()
        }
    }

    /**
     * Complete login process when skip guest check
     */
    fun completeLogin() {
        Log.d("QGLoginActivity", "loginSuccessSkipGuestCheck")
        // stateCode 1 is stored on the manager before the activity closes. This happens whether it
        // comes from event 10 directly or from event 11 for a non-guest.
        val sdkManager = QuickGameManager.getInstance()
        sdkManager.setUserHolder(QGUserHolder().apply { stateCode = 1 })
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoUpdateEvent(event: ActionEvent) {
        // Closes on a user info update only while on step 5. switchFragment has no case for 5, so
        // currentPage reaches 5 only from a launch page index or event type of 5, with no page
        // shown.
        if (event.action == "action.userinfo_update" && currentPage == 5) {
            finish()
        }
    }

    /**
     * Every page step below follows the same add-or-show scheme: hide all, add a new page tagged
     * with the step or show the held one, commit, record the step. Pages 6, 72, 73 and 40 get the
     * bundle, and reusing one replaces its arguments, so a null extra clears earlier data. The
     * other pages ignore extra.
     */
    private fun switchFragment(step: Int, extra: String?) {
        Log.d("QGLoginActivity", "switchFragment $step $extra")
        val bundle = Bundle()
        if (extra != null) {
            bundle.putString("data", extra)
        }
        val ft = supportFragmentManager.beginTransaction()
        hideAllFragments(ft)
        when (step) {
            1 -> {
                // Check if user is logged in and is a guest account
                val userData = SdkDataManager.getInstance().userData
                // Step 1 is decided at switch time. Example: a stored user with isGuest true gets
                // GuestBindFragment, tagged "1" if it is newly added. With no user or a non-guest
                // user, step 1 shows LoginIndexFragment.
                if (userData != null && userData.isGuest) {
                    // User is a guest, show guest binding tips
                    if (guestTipsFragment == null) {
                        guestTipsFragment = GuestBindFragment.newInstance()
                        ft.add(R.id.qg_main_content, guestTipsFragment!!, step.toString())
                    } else {
                        ft.show(guestTipsFragment!!)
                    }
                    // This early return skips the shared tail below, so it does its own commit and
                    // currentPage update.
                    ft.commitAllowingStateLoss()
                    currentPage = step
                    return
                }
                
                // Regular login flow
                if (loginFragment == null) {
                    loginFragment = LoginIndexFragment.newInstance()
                    ft.add(R.id.qg_main_content, loginFragment!!, step.toString())
                } else {
                    ft.show(loginFragment!!)
                }
            }
            2 -> {
                if (autoLoginFragment == null) {
                    autoLoginFragment = AutoLoginFragment.newInstance()
                    ft.add(R.id.qg_main_content, autoLoginFragment!!, step.toString())
                } else {
                    ft.show(autoLoginFragment!!)
                }
            }
            3 -> {
                if (registerFragment == null) {
                    registerFragment = RegisterFragment.newInstance()
                    ft.add(R.id.qg_main_content, registerFragment!!, step.toString())
                } else {
                    ft.show(registerFragment!!)
                }
            }
            6 -> {
                if (guestNotificationFragment == null) {
                    guestNotificationFragment = GuestNotificationFragment.newInstance().also { it.arguments = bundle }
                    ft.add(R.id.qg_main_content, guestNotificationFragment!!, step.toString())
                } else {
                    guestNotificationFragment!!.arguments = bundle
                    ft.show(guestNotificationFragment!!)
                }
            }
            // Shares guestTipsFragment with the guest branch of step 1, so both steps show the
            // same instance.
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
                    resetPasswordFragment =
                        ResetPasswordFragment.newInstance().also { it.arguments = bundle }
                    ft.add(R.id.qg_main_content, resetPasswordFragment!!, step.toString())
                } else {
                    resetPasswordFragment!!.arguments = bundle
                    ft.show(resetPasswordFragment!!)
                }
            }
            41 -> {
                if (forgetEmailFragment == null) {
                    forgetEmailFragment = ForgetEmailFragment.newInstance()
                    ft.add(R.id.qg_main_content, forgetEmailFragment!!, step.toString())
                } else {
                    ft.show(forgetEmailFragment!!)
                }
            }
        }
        // currentPage takes the step even when no case matched, so onUserInfoUpdateEvent sees the
        // requested step rather than the visible page.
        ft.commitAllowingStateLoss()
        currentPage = step
    }

    /**
     * Only queues hides on ft; the caller commits. A page kept outside these fields would not be
     * hidden.
     */
    private fun hideAllFragments(ft: FragmentTransaction) {
        if (registerFragment != null) {
            ft.hide(registerFragment!!)
        }
        if (loginFragment != null) {
            ft.hide(loginFragment!!)
        }
        if (autoLoginFragment != null) {
            ft.hide(autoLoginFragment!!)
        }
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
