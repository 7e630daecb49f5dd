/*
 * Base page that inflates getLayoutId unattached, then runs initViews and initData once the view
 * exists. It keeps one lazily made progress dialog and offers keyboard, toast and login-finish
 * helpers.
 */
package com.torrora.android.sdk.base

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.event.EventMessage
import com.torrora.android.sdk.util.ToastUtil

/**
 * A page of the SDK's screens: inflates its layout, then sets up its views and its data.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Made on the first showLoadingDialog and reused; null until then, so hiding before any show
     * does nothing.
     */
    private var loadingDialog: ProgressDialog? = null

    abstract fun getLayoutId(): Int

    open fun initViews(view: View) {}

    open fun initData() {}

    open fun onLoadStart() {}

    open fun onLoadingEnd() {}

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up before data, so initData can fill them.
        initViews(view)
        initData()
    }

    /** Starts loading the page's data. */
    fun loadData() {
        onLoadStart()
    }

    fun showLoading() {
        showLoadingDialog()
    }

    open fun hideLoading() {
        hideLoadingDialog()
        onLoadingEnd()
    }

    fun showLoadingDialog() {
        // requireActivity throws if the fragment is not attached, so call this only while it is.
        if (loadingDialog == null) loadingDialog = ProgressDialog(requireActivity())
        loadingDialog?.show()
    }

    fun hideLoadingDialog() {
        loadingDialog?.dismiss()
    }

    fun showKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        activity?.currentFocus?.let { imm?.showSoftInput(it, 0) }
    }

    fun closeKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        view?.let { imm?.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    fun showToast(message: String?) {
        ToastUtil.showToast(message)
    }

    /** Tells the login screen that the user is logged in. */
    fun finishLogin() {
        // Type 11 marks login success; screens registered on the bus, as BaseActivity registers
        // itself, receive it.
        EventBus.getDefault().post(EventMessage(11))
    }
}
