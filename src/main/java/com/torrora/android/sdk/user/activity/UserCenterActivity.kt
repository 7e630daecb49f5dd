/*
 * Hosts the user-center pages as fragments stacked in the single qg_main_content container and
 * switches among them by an integer page index. The index comes first from the launch intent and
 * afterwards from BusEvent messages delivered on the main thread. Every page except the account
 * page is created once, kept in its own field and afterwards only hidden or shown; the account
 * page is removed and rebuilt on each switch. Page index 0 closes the screen, and closing notifies
 * QuickGameManager.
 */
package com.torrora.android.sdk.user.activity

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentTransaction
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.event.BusEvent
import com.torrora.android.sdk.data.SdkDataManager
import com.torrora.android.sdk.account.view.AccountFragment
import com.torrora.android.sdk.account.view.ChangePasswordFragment
import com.torrora.android.sdk.account.view.DeleteAccountFragment
import com.torrora.android.sdk.account.view.ForgetPasswordCodeFragment
import com.torrora.android.sdk.account.view.ForgetPasswordEmailFragment
import com.torrora.android.sdk.account.view.GuestGuideFragment
import com.torrora.android.sdk.account.view.GuestRegisterFragment
import com.torrora.android.sdk.account.view.ModifyPasswordFragment
import com.torrora.android.sdk.account.view.UserCenterFragment

class UserCenterActivity : BaseActivity() {
    /**
     * Each field holds the single instance of its page once added; null means that page has not
     * been created in this activity instance, and hideAllFragments skips it.
     */
    private var homeFragment: GuestGuideFragment? = null
    private var userInfoFragment: UserCenterFragment? = null
    private var guestInfoFragment: GuestRegisterFragment? = null
    private var accountFragment: AccountFragment? = null
    private var forgetPasswordCodeFragment: ForgetPasswordCodeFragment? = null
    private var forgetPasswordEmailFragment: ForgetPasswordEmailFragment? = null
    private var modifyPasswordFragment: ModifyPasswordFragment? = null
    private var changePasswordFragment: ChangePasswordFragment? = null
    private var deleteAccountFragment: DeleteAccountFragment? = null
    /**
     * Last page index passed to switchFragment; starts at 1 and, after a recreate, is not restored
     * and stays 1.
     */
    private var currentPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        val dataManager = SdkDataManager.getInstance()
        // Without user data no page is built: the activity finishes at once, and its onDestroy
        // still runs and reports the close.
        if (dataManager.userData == null) {
            finish()
            return
        }

        // After a recreate the fragment manager has restored the pages, the shown one included:
        // they go back into their fields, so later switches hide them.
        if (savedInstanceState != null) {
            supportFragmentManager.fragments.forEach {
                when (it) {
                    is GuestGuideFragment -> homeFragment = it
                    is UserCenterFragment -> userInfoFragment = it
                    is GuestRegisterFragment -> guestInfoFragment = it
                    is AccountFragment -> accountFragment = it
                    is ForgetPasswordCodeFragment -> forgetPasswordCodeFragment = it
                    is ForgetPasswordEmailFragment -> forgetPasswordEmailFragment = it
                    is ModifyPasswordFragment -> modifyPasswordFragment = it
                    is ChangePasswordFragment -> changePasswordFragment = it
                    is DeleteAccountFragment -> deleteAccountFragment = it
                }
            }
            // Returning skips switchFragment, which would otherwise add a second copy of the start
            // page on top of the restored ones.
            return
        }

        // A missing extra gives page 1, so a plain launch takes the branch below.
        currentPage = intent.getIntExtra("pageIndex", 1)

        // A logged-in (non-guest) user starts on the user info page instead of the home page
        if (currentPage == 1) {
            if (!dataManager.userData.isGuest) {
                currentPage = 10
            }
        }
        // Example: an intent with pageIndex 1 for a user whose isGuest is false ends here as
        // switchFragment(10, null) and shows UserCenterFragment; the same intent for a guest shows
        // GuestGuideFragment.
        switchFragment(currentPage, null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BusEvent) {
        // Page 0 closes the screen; any other index, including one switchFragment has no branch
        // for, goes to switchFragment with the event's data.
        if (event.pageIndex == 0) {
            finish()
        } else {
            switchFragment(event.pageIndex, event.data)
        }
    }

    /**
     * Builds one transaction that hides every existing page and then adds or shows the requested
     * one, leaving it as the visible page. For an index with no branch, such as 2, all pages are
     * hidden and none is shown. Only pages 1, 3, 4, 6 and 41 receive the bundle; pages 5, 10 and
     * 40 get no arguments from here.
     */
    private fun switchFragment(pageIndex: Int, data: String?) {
        Log.d("QGUserCenterActivity", "switchFragment $pageIndex $data")
        // A null data leaves the bundle empty rather than storing a null string under the data
        // key.
        val bundle = Bundle()
        if (data != null) {
            bundle.putString("data", data)
        }
        val transaction: FragmentTransaction =
            this.supportFragmentManager.beginTransaction()
        // The target page is hidden here too, but the show or add later in the same transaction is
        // applied after the hide, so it ends up visible.
        this.hideAllFragments(transaction)
        when (pageIndex) {
            6 -> {
                if (deleteAccountFragment == null) {
                    deleteAccountFragment = DeleteAccountFragment.newInstance()
                    deleteAccountFragment?.arguments = bundle
                    transaction.add(R.id.qg_main_content, deleteAccountFragment!!, pageIndex.toString())
                } else {
                    // An already added fragment is only shown, not recreated, so the replaced
                    // arguments are seen only where the fragment reads them again after being
                    // shown.
                    deleteAccountFragment?.arguments = bundle
                    transaction.show(deleteAccountFragment!!)
                }
            }
            4 -> {
                if (modifyPasswordFragment == null) {
                    modifyPasswordFragment = ModifyPasswordFragment.create()
                    modifyPasswordFragment?.arguments = bundle
                    transaction.add(
                        R.id.qg_main_content,
                        modifyPasswordFragment!!,
                        pageIndex.toString()
                    )
                } else {
                    modifyPasswordFragment?.arguments = bundle
                    transaction.show(modifyPasswordFragment!!)
                }
            }
            41 -> {
                if (forgetPasswordCodeFragment == null) {
                    forgetPasswordCodeFragment = ForgetPasswordCodeFragment.newInstance()
                    forgetPasswordCodeFragment?.arguments = bundle
                    transaction.add(R.id.qg_main_content, forgetPasswordCodeFragment!!, pageIndex.toString())
                } else {
                    forgetPasswordCodeFragment?.arguments = bundle
                    transaction.show(forgetPasswordCodeFragment!!)
                }
            }
            40 -> {
                if (forgetPasswordEmailFragment == null) {
                    forgetPasswordEmailFragment = ForgetPasswordEmailFragment.newInstance()
                    transaction.add(R.id.qg_main_content, forgetPasswordEmailFragment!!, pageIndex.toString())
                } else {
                    transaction.show(forgetPasswordEmailFragment!!)
                }
            }
            5 -> {
                if (changePasswordFragment == null) {
                    changePasswordFragment = ChangePasswordFragment.newInstance()
                    transaction.add(R.id.qg_main_content, changePasswordFragment!!, pageIndex.toString())
                } else {
                    transaction.show(changePasswordFragment!!)
                }
            }
            3 -> {
                // Always recreated, since hideAllFragments removes the previous instance
                accountFragment = AccountFragment.create()
                accountFragment?.arguments = bundle
                transaction.add(R.id.qg_main_content, accountFragment!!, pageIndex.toString())
            }
            10 -> {
                // The branch is chosen from isGuest at switch time; if that flag changes between
                // switches, the other fragment is added next time while the earlier one stays held
                // and hidden.
                if (SdkDataManager.getInstance().userData.isGuest) {
                    if (guestInfoFragment == null) {
                        guestInfoFragment = GuestRegisterFragment.newInstance()
                        // The guest page and the user page are both tagged with the string 10, so
                        // the tag alone does not tell them apart.
                        transaction.add(R.id.qg_main_content, guestInfoFragment!!, pageIndex.toString())
                    } else {
                        transaction.show(guestInfoFragment!!)
                    }
                } else {
                    if (userInfoFragment == null) {
                        userInfoFragment = UserCenterFragment.newInstance()
                        transaction.add(R.id.qg_main_content, userInfoFragment!!, pageIndex.toString())
                    } else {
                        transaction.show(userInfoFragment!!)
                    }
                }
            }
            1 -> {
                if (homeFragment == null) {
                    homeFragment = GuestGuideFragment.newInstance()
                    homeFragment?.arguments = bundle
                    transaction.add(R.id.qg_main_content, homeFragment!!, pageIndex.toString())
                } else {
                    homeFragment?.arguments = bundle
                    transaction.show(homeFragment!!)
                }
            }
        }
        // Allowing state loss lets a switch made after the activity saved its state go through
        // without an exception, at the cost that such a change may not survive a recreate.
        transaction.commitAllowingStateLoss()
        // Recorded even for an index with no branch.
        currentPage = pageIndex
    }

    private fun hideAllFragments(transaction: FragmentTransaction) {
        if (guestInfoFragment != null) {
            transaction.hide(guestInfoFragment!!)
        }
        if (userInfoFragment != null) {
            transaction.hide(userInfoFragment!!)
        }
        if (accountFragment != null) {
            // The account page is removed, not hidden; the field still points at the removed
            // instance until page 3 replaces it.
            transaction.remove(accountFragment!!)
        }
        if (forgetPasswordCodeFragment != null) {
            transaction.hide(forgetPasswordCodeFragment!!)
        }
        if (forgetPasswordEmailFragment != null) {
            transaction.hide(forgetPasswordEmailFragment!!)
        }
        if (modifyPasswordFragment != null) {
            transaction.hide(modifyPasswordFragment!!)
        }
        if (deleteAccountFragment != null) {
            transaction.hide(deleteAccountFragment!!)
        }
        if (changePasswordFragment != null) {
            transaction.hide(changePasswordFragment!!)
        }
        if (homeFragment != null) {
            transaction.hide(homeFragment!!)
        }
    }

    /**
     * Runs on every destroy, including a configuration-change recreate and the early finish when
     * user data is missing, so QuickGameManager hears of each one.
     */
    override fun onDestroy() {
        super.onDestroy()
        QuickGameManager.getInstance().onUserCenterClosed()
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }
}
