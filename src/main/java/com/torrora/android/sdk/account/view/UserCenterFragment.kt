/*
 * Shows the signed-in user's account center: profile fields, points and friend counts, a grid of
 * link buttons, a banner carousel and an overflow menu. Each onStart and each retry asks the
 * presenter to load data, and the presenter answers through showUserData or showError, which
 * switch between the content, loading and failure layouts. showUserData stores the latest data in
 * userData and rebuilds the click listeners around it, so taps open web pages for the URLs of the
 * most recent load. Menu actions, account switching and exit post BusEvent objects on the default
 * EventBus for other code to act on.
 */
package com.torrora.android.sdk.account.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.FragmentActivity
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.R
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.innerbean.UserCenterData
import com.torrora.android.sdk.userlist.ButtonAdapter
import com.torrora.android.sdk.account.presenter2.UserCenterPresenter
import com.torrora.android.sdk.account.contract.UserCenterView
import com.torrora.android.sdk.event.BusEvent
import com.torrora.android.sdk.mvp.BaseMvpFragment
import com.torrora.android.sdk.user.activity.WebViewActivity
import com.torrora.android.sdk.util.BrowserUtils
import com.torrora.android.sdk.util.DensityUtils
import com.torrora.android.sdk.util.ImageLoader
import com.torrora.android.sdk.view.UserCenterBanner
import com.torrora.android.sdk.view.banner.OnBannerItemClickListener
import org.json.JSONObject

/**
 * Serves as both the MVP view and its host fragment. The presenter built in createPresenter
 * receives this instance and calls back into showUserData and showError.
 */
class UserCenterFragment : BaseMvpFragment<UserCenterView, UserCenterPresenter>(), UserCenterView {

    /**
     * View references stay null until initViews runs. Every use goes through a safe call, so a
     * callback that arrives before the layout exists updates nothing.
     */
    private var avatarView: ImageView? = null
    private var userNameView: TextView? = null
    private var emailView: TextView? = null
    private var uidView: TextView? = null
    private var buttonGrid: GridView? = null

    private var profileLayout: LinearLayout? = null
    private var pointsLayout: LinearLayout? = null
    private var friendsLayout: LinearLayout? = null
    private var friendsLine: View? = null
    private var friendsValue: TextView? = null
    private var pointsValue: TextView? = null

    private var banner: UserCenterBanner? = null

    /**
     * Three state layouts: content, loading, and failure with a retry button. showUserData and
     * showError toggle them.
     */
    private var showLayout: LinearLayout? = null
    private var loadingLayout: LinearLayout? = null
    private var loadFailedLayout: FrameLayout? = null

    /**
     * After a successful load, exactly one of these is visible: the grid wrapper when buttons
     * exist, or the empty placeholder otherwise.
     */
    private var buttonLayout: LinearLayout? = null
    private var emptyButtonLayout: LinearLayout? = null

    /**
     * Built on first access, which happens in initPopupMenu during initViews, so the fragment must
     * already be attached to supply the activity context.
     */
    private val popupWindow by lazy {
        PopupWindow(activity).apply {
            height = LinearLayout.LayoutParams.WRAP_CONTENT
            width = LinearLayout.LayoutParams.WRAP_CONTENT
            // Outside touches dismiss the menu. The popup takes focus, so a touch on the menu
            // button only closes it and does not reach the button to show it again.
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
    /**
     * Holds the latest successful load, or null after an error. The delete action reads it when
     * tapped, not when the menu is built.
     */
    private var userData: UserCenterData? = null

    companion object {
        fun newInstance(): UserCenterFragment {
            return UserCenterFragment()
        }
    }

    private fun initPopupMenu() {
        val contentView = LayoutInflater.from(activity)
            .inflate(
                R.layout.qg_view_user_center_popup,
                null
            )
        // Both handlers dismiss the popup before posting, so it is not left open over whatever
        // reacts to the event.
        contentView.findViewById<Button>(R.id.btn_change_password).setOnClickListener {
            popupWindow.dismiss()
            EventBus.getDefault().post(
                BusEvent(
                    5
                )
            )
        }
        contentView.findViewById<Button>(R.id.btn_delete_account).setOnClickListener {
            popupWindow.dismiss()
            // The payload is a JSON string built at tap time from userData. org.json drops a key
            // whose value is null, so after a failed load the receiver gets {} instead of fields
            // holding null.
            EventBus.getDefault().post(
                BusEvent(
                    6,
                    JSONObject().apply {
                        put("deleteUrl", userData?.deleteURL)
                        put("userName", userData?.user?.nickname)
                        put("userImage", userData?.user?.configuration?.image)
                    }.toString()
                )
            )
        }
        popupWindow.contentView = contentView
    }

    /**
     * Clears the cached data so menu actions cannot use a stale account, then reveals the failure
     * layout, whose button calls reload.
     */
    override fun showError(error: String) {
        userData = null
        hideLoading()
        loadFailedLayout?.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_user_center_index
    }

    /**
     * Called by the try-again button, and sends the same request as onStart.
     */
    override fun reload() {
        presenter.loadUserCenter()
    }

    /**
     * Loading on every start, rather than once in initViews, refreshes the data each time the
     * fragment returns to the foreground, for example after coming back from a WebViewActivity.
     */
    override fun onStart() {
        super.onStart()
        presenter.loadUserCenter()
    }

    override fun initViews(view: View) {
        BrowserUtils.prepareActivity(activity)
        avatarView = view.findViewById(R.id.iv_profile)
        userNameView = view.findViewById(R.id.tv_userName)
        emailView = view.findViewById(R.id.tv_email)
        uidView = view.findViewById(R.id.tv_uid)
        profileLayout = view.findViewById(R.id.ll_user_profile)
        pointsLayout = view.findViewById(R.id.ll_user_points)
        friendsLayout = view.findViewById(R.id.ll_user_friends)
        friendsLine = view.findViewById(R.id.line_friends)
        friendsValue = view.findViewById(R.id.tv_friends_value)
        pointsValue = view.findViewById(R.id.tv_points_value)

        buttonGrid = view.findViewById(R.id.gv_buttons)

        banner = view.findViewById(R.id.banner)

        showLayout = view.findViewById(R.id.ll_show)
        loadingLayout = view.findViewById(R.id.ll_loading)
        loadFailedLayout = view.findViewById(R.id.fl_load_failed)
        buttonLayout = view.findViewById(R.id.ll_button)
        emptyButtonLayout = view.findViewById(R.id.ll_button_empty)
        // Exit uses a single stateless listener object because it needs no loaded data.
        view.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(ExitClickListener)
        initPopupMenu()
        view.findViewById<ImageButton>(R.id.ib_menu).setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            } else {
                // Offsets are in pixels, measured from the anchor's bottom-start corner. The popup
                // shifts 115dp toward the start and moves up by the button height minus 13dp, so
                // its top sits 13dp below the button's top. For a 48px button at density 2, x =
                // -230 and y = -(48 - 26) = -22.
                val x = -DensityUtils.dp2px(requireActivity(), 115f)
                val y = -(it.height - DensityUtils.dp2px(requireActivity(), 13f))
                PopupWindowCompat.showAsDropDown(
                    popupWindow,
                    it,
                    x,
                    y,
                    Gravity.START
                )
            }
        }
        // The safe call tolerates a layout without this view, and activity?.run skips the click
        // while the fragment is detached.
        view.findViewById<TextView>(R.id.tv_url)?.setOnClickListener {
                    activity?.run {
                        BrowserUtils.openUrl(
                            this,
                            "https://portal.example"
                        )
                    }
                }
        view.findViewById<Button>(R.id.btn_switch)?.setOnClickListener {
                    // Logout runs before the event is posted.
                    QuickGameManager.getInstance().logout(activity)
                    EventBus.getDefault().post(
                        BusEvent(
                            0
                        )
                    )
                }
        view.findViewById<Button>(R.id.btn_try_again)?.setOnClickListener { reload() }
    }

    override fun createPresenter(): UserCenterPresenter {
        return UserCenterPresenter(this)
    }

    /**
     * Caches the data, hides the failure layout and fills the views, then finally swaps the
     * loading layout for the content.
     */
    override fun showUserData(data: UserCenterData) {
        userData = data
        loadFailedLayout?.visibility = View.GONE
        // Without a user object, the profile texts and avatar keep their previous contents. Only
        // the listeners, buttons and banner are refreshed.
        if (data.user != null) {
            userNameView?.text = data.user?.nickname
            uidView?.text = data.user?.id
            emailView?.text = data.user?.email
            friendsValue?.text = "" + data.user?.friendCount
            // The points row and the divider line share visibility: both hide when totalCoin is
            // null, and both show otherwise.
            if (data.user?.totalCoin == null) {
                pointsLayout?.visibility = View.GONE
                friendsLine?.visibility = View.GONE
            } else {
                pointsLayout?.visibility = View.VISIBLE
                pointsValue?.text = "" + data.user?.totalCoin
                friendsLine?.visibility = View.VISIBLE
            }
            // Skipped while detached. The drawable resource is passed to ImageLoader as the
            // default image.
            context?.run {
                ImageLoader.load(
                    this,
                    avatarView,
                    data.user.configuration.image,
                    R.drawable.account_center_head_default
                )
            }
        }
        // The local copy keeps the null check valid for the whole block. Listeners, grid and
        // banner update only while attached, yet the loading and content layouts below switch
        // either way.
        val activity = activity
        if (activity != null) {
            // Each listener captures this load's data, so a later load replaces them and taps
            // always use the newest URLs.
            profileLayout?.setOnClickListener(ProfileClickListener(activity, this, data))
            friendsLayout?.setOnClickListener(FriendsClickListener(activity, this, data))
            pointsLayout?.setOnClickListener(PointsClickListener(activity, this, data))

            // A null or empty list shows the placeholder layout instead of an empty grid.
            if (data.buttons != null && data.buttons!!.size > 0) {
                buttonLayout?.visibility = View.VISIBLE
                emptyButtonLayout?.visibility = View.GONE
                val buttonAdapter = ButtonAdapter(
                    activity,
                    data.buttons!!
                )
                buttonGrid?.adapter = buttonAdapter
                // The adapter and the click listener are built from the same list, so a grid
                // position indexes the same entry in both.
                buttonGrid?.onItemClickListener = ButtonItemClickListener(activity, this, data)
            } else {
                buttonLayout?.visibility = View.GONE
                emptyButtonLayout?.visibility = View.VISIBLE
            }

            if (data.banners != null && data.banners!!.size > 0) {
                banner?.visibility = View.VISIBLE
                banner?.setPages(data.banners!!)
                banner?.setOnBannerItemClickListener(BannerClickListener(activity, this, data))
            } else {
                banner?.visibility = View.GONE
            }
        }
        // hideLoading is inherited from the base class, and the loading layout is also hidden
        // directly.
        hideLoading()
        loadingLayout?.visibility = View.GONE
        showLayout?.visibility = View.VISIBLE
    }

    /**
     * Opens the profile URL with no explicit title.
     */
    private class ProfileClickListener(
        private val activity: FragmentActivity,
        fragment: UserCenterFragment,
        private val data: UserCenterData
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            WebViewActivity.start(
                activity,
                data.profileURL
            )
        }
    }

    /**
     * The title comes from the fragment's string resources and is read at click time.
     */
    private class FriendsClickListener(
        private val activity: FragmentActivity,
        private val fragment: UserCenterFragment,
        private val data: UserCenterData
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            WebViewActivity.startWithTitle(
                activity,
                fragment.getString(R.string.qg_user_friends),
                data.friendURL
            )
        }
    }

    private class PointsClickListener(
        private val activity: FragmentActivity,
        private val fragment: UserCenterFragment,
        private val data: UserCenterData
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            WebViewActivity.startWithTitle(
                activity,
                fragment.getString(R.string.qg_user_points),
                data.coinURL
            )
        }
    }

    /**
     * Posts a BusEvent built with its default arguments.
     */
    private object ExitClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            EventBus.getDefault().post(
                BusEvent()
            )
        }
    }

    /**
     * Uses the tapped entry's name as the page title and its url as the address.
     */
    private class ButtonItemClickListener(
        private val activity: FragmentActivity,
        fragment: UserCenterFragment,
        private val data: UserCenterData
    ) : AdapterView.OnItemClickListener {

        override fun onItemClick(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            WebViewActivity.startWithTitle(
                activity,
                data.buttons!![position].name,
                data.buttons!![position].url
            )
        }
    }

    /**
     * The position indexes data.banners, the same list handed to setPages.
     */
    private class BannerClickListener(
        private val activity: FragmentActivity,
        fragment: UserCenterFragment,
        private val data: UserCenterData
    ) : OnBannerItemClickListener {

        override fun onBannerClick(view: View?, position: Int) {
            WebViewActivity.start(
                activity,
                data.banners!![position].url
            )
        }
    }
}
