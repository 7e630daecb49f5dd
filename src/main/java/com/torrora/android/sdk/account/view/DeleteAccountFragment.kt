/*
 * Shows the delete-account page for an account described by a JSON string in the "data" argument.
 * The page shows the account's avatar, user name and a warning text whose marked part is drawn
 * bold in the warning color. The OK button opens WebViewActivity on the JSON's deleteUrl, titled
 * with the delete-account string. Exit and cancel both post BusEvent(10) on the default EventBus.
 */
package com.torrora.android.sdk.account.view

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.R
import com.torrora.android.sdk.account.contract.DeleteAccountView
import com.torrora.android.sdk.account.presenter2.SimplePresenter
import com.torrora.android.sdk.event.BusEvent
import com.torrora.android.sdk.mvp.BaseMvpFragment
import com.torrora.android.sdk.user.activity.WebViewActivity
import com.torrora.android.sdk.util.ColorUtils
import com.torrora.android.sdk.util.ImageLoader
import org.json.JSONObject

class DeleteAccountFragment : BaseMvpFragment<DeleteAccountView, SimplePresenter>(), DeleteAccountView {

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_user_center_delete_account
    }

    override fun createPresenter(): SimplePresenter {
        return SimplePresenter(this)
    }

    override fun onLoadStart() {

    }

    override fun initViews(view: View) {
        // The argument has to hold a JSON object string for JSONObject to parse. Keys read later
        // through optString come back as empty strings when absent.
        val data = arguments?.getString("data")?:""

        val jsonObject = JSONObject(data)
        view.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(DeleteAccountExitListener)
        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener(DeleteAccountCancelListener)
        // The click handler captures jsonObject, so the URL opened is the one parsed when the view
        // was built.
        view.findViewById<Button>(R.id.btn_ok)?.let {
            it.setOnClickListener {
                WebViewActivity.startWithTitle(
                    activity,
                    this@DeleteAccountFragment.getString(R.string.qg_delete_account),
                    jsonObject.optString("deleteUrl")
                )
            }
        }
        // The avatar is loaded only while a context is attached, with account_center_head_default
        // passed to ImageLoader along with the URL.
        context?.let {
            ImageLoader.load(
                it,
                view.findViewById<ImageView>(R.id.img_avatar),
                jsonObject.optString("userImage"),
                R.drawable.account_center_head_default
            )
        }
        view.findViewById<TextView>(R.id.tv_userName)?.let {
            it.setText(jsonObject.optString("userName"))
        }
        view.findViewById<TextView>(R.id.tv_content_1)?.let {
            setHighlightedText(it,
                getString(R.string.hw_account_trash_content)
            )
        }
    }

    // the part between the two "@@" markers is shown in the warning color and bold
    private fun setHighlightedText(tv: TextView, textToHighlight: String) {

        // Searches from startIndex + 1, so the closing marker is found after the opening one.
        val startIndex = textToHighlight.indexOf("@@")
        val endIndex = textToHighlight.indexOf("@@", startIndex + 1)

        // Worked case: "ab@@cd@@ef" gives startIndex 2 and endIndex 6. newText is "abcdef", and
        // the span covers 2..4, that is "cd".
        val newText = textToHighlight.replace("@@", "")
        val ssb = SpannableStringBuilder(newText)
        if (startIndex != -1) {
            val foregroundSpan = ForegroundColorSpan(ColorUtils.getColor(context, R.color.qg_warning_color))
            val boldSpan = StyleSpan(Typeface.BOLD)
            // endIndex - 2 maps the closing marker's position into newText, because the opening
            // marker's two characters are gone. coerceAtMost keeps the span end within the text.
            ssb.setSpan(foregroundSpan, startIndex, (endIndex-2).coerceAtMost(newText.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(boldSpan, startIndex, (endIndex-2).coerceAtMost(newText.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tv.text = ssb
    }

    private object DeleteAccountExitListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventBus.getDefault().post(BusEvent(10))
        }
    }

    /**
     * Posts the same BusEvent(10) as exit, so cancel and exit act alike.
     */
    private object DeleteAccountCancelListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventBus.getDefault().post(BusEvent(10))
        }
    }


    companion object {

        fun newInstance(): DeleteAccountFragment {
            return DeleteAccountFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
