/*
 * Lets the user change the account password. Two password fields each get a show/hide eye icon and
 * a clear icon. A text watcher removes CJK ideographs from both fields. The submit button is
 * enabled only while both entries pass PasswordValidator, and submit sends both values to
 * ChangePasswordPresenter behind a loading dialog. The presenter answers through onError, which
 * hides the dialog and fills the error row, or onPasswordChanged, which hides it and calls
 * QuickGameManager. Any edit clears the error row.
 */
package com.torrora.android.sdk.account.view

import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.R
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.account.contract.ChangePasswordView
import com.torrora.android.sdk.account.presenter2.ChangePasswordPresenter
import com.torrora.android.sdk.event.BusEvent
import com.torrora.android.sdk.mvp.BaseMvpFragment
import com.torrora.android.sdk.util.PasswordValidator

class ChangePasswordFragment : BaseMvpFragment<ChangePasswordView, ChangePasswordPresenter>(), ChangePasswordView {

    /**
     * Passed by value into bindPasswordField, so each watcher keeps the value held at bind time.
     * While it is false, the eye icon shows and hides with the field's emptiness.
     */
    private var oldEyeHidden=false
    private var newEyeHidden=false
    private lateinit var oldPasswordET: EditText
    private lateinit var newPasswordET: EditText
    /**
     * Nullable together with errorText, so showError leaves the screen unchanged when the layout
     * lacks these views.
     */
    private var errorLayout: LinearLayout? = null
    private var errorText: TextView? = null
    private lateinit var submitBtn: Button

    override fun createPresenter(): ChangePasswordPresenter {
        return ChangePasswordPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_user_center_change_password
    }

    /**
     * A null message hides the error row. Any other message, even an empty one, shows the row with
     * that text.
     */
    private fun showError(s: String?) {
        s?.let {
            errorLayout?.visibility = View.VISIBLE
            errorText?.text = it
        } ?: let {
            errorLayout?.visibility = View.GONE
        }
    }

    override fun initViews(view: View) {

        // Exit and back both post the same BusEvent(10), so the two buttons act alike on this
        // page.
        view.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(ChangePasswordExitListener)
        view.findViewById<ImageButton>(R.id.ib_back).setOnClickListener(ChangePasswordBackListener)
        oldPasswordET  = view.findViewById(R.id.et_password_old)
        newPasswordET = view.findViewById(R.id.et_password_new)
        errorLayout = view.findViewById(R.id.ll_error)
        errorText = view.findViewById(R.id.tv_error)
        val oldPasswordClearIV: ImageView = view.findViewById(R.id.iv_password_old_clear)
        val newPasswordClearIV: ImageView = view.findViewById(R.id.iv_password_new_clear)
        val oldPasswordEyeIV: ImageView = view.findViewById(R.id.iv_password_old_eye)
        val newPasswordEyeIV: ImageView = view.findViewById(R.id.iv_password_new_eye)
        bindPasswordField(oldPasswordET, oldPasswordEyeIV, oldPasswordClearIV, oldEyeHidden)
        bindPasswordField(newPasswordET, newPasswordEyeIV, newPasswordClearIV, newEyeHidden)
        submitBtn = view.findViewById(R.id.btn_submit)
        // The dialog opened here is hidden only in onError or onPasswordChanged, so every
        // presenter outcome has to reach one of them.
        submitBtn.setOnClickListener {
            showLoadingDialog()
            presenter.changePassword(oldPasswordET.text.toString(),newPasswordET.text.toString())
        }
    }

    /**
     * Wires one password field. Every edit clears the error, strips ideographs, updates the icons
     * and rechecks submit. The eye switches masking and the clear icon empties the field.
     */
    private fun bindPasswordField(
            editText: EditText,
            eyeIcon: ImageView,
            clearIcon: ImageView,
            hideEye: Boolean
    ) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                showError(null)
                if (editable.isNotEmpty()) {
                    val len = editable.length
                    // drop CJK ideographs; walk backwards since deleting shortens the text
                    for (i in len - 1 downTo 0) {
                        // Deleting inside afterTextChanged makes Android call the watcher again on
                        // the same Editable. That nested pass can shorten the text further, so
                        // indices past the current end are skipped.
                        if (i >= editable.length) continue
                        val c = editable[i]
                        // Example: "ab中c" becomes "abc". Characters outside 0x4e00..0x9fff, such
                        // as Latin letters and digits, stay.
                        if (c.toInt() in 0x4e00..0x9fff) {
                            editable.delete(i, i + 1)
                        }
                    }
                }
                // Reads the field after stripping, so input made only of ideographs ends up empty
                // and hides both icons.
                if ("" != editText.text.toString()) {
                    if (!hideEye) {
                        eyeIcon.visibility = View.VISIBLE
                    }
                    clearIcon.visibility = View.VISIBLE
                } else {
                    if (!hideEye) {
                        eyeIcon.visibility = View.GONE
                    }
                    clearIcon.visibility = View.GONE
                }
                // Runs on edits to either field and checks both, so the button state always
                // reflects the pair.
                updateSubmitButton()
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        })
        eyeIcon.setOnClickListener(
                ChangePasswordToggleListener(
                        editText,
                        eyeIcon
                )
        )
        clearIcon.setOnClickListener(ChangePasswordClearListener(editText))
    }

    private fun updateSubmitButton() {
        val oldPasswordValid = PasswordValidator.isValidPassword(oldPasswordET.text.toString())
        val newPasswordValid = PasswordValidator.isValidPassword(newPasswordET.text.toString())
        // Uses infix and, which evaluates both validator calls. The button is enabled only when
        // both return true.
        submitBtn.isEnabled = oldPasswordValid and newPasswordValid
    }

    private object ChangePasswordExitListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventBus.getDefault().post(BusEvent(10))
        }
    }

    private object ChangePasswordBackListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventBus.getDefault().post(BusEvent(10))
        }
    }

    /**
     * Flips the field between plain and masked display. Any transformation other than the
     * HideReturns singleton counts as masked, so the next click reveals the text.
     */
    private class ChangePasswordToggleListener (private val editText: EditText, private val eyeIcon: ImageView) : View.OnClickListener {

        override fun onClick(v: View) {
            if (editText.transformationMethod != HideReturnsTransformationMethod.getInstance()) {
                editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Moves the cursor back to the end of the text after the display switch.
                editText.setSelection(editText.text.length)
                eyeIcon.setImageResource(R.drawable.hw_eye_open)
            } else {
                editText.transformationMethod = PasswordTransformationMethod.getInstance()
                editText.setSelection(editText.text.length)
                eyeIcon.setImageResource(R.drawable.hw_eye_close)
            }
        }
    }

    private class ChangePasswordClearListener (private val editText: EditText) : View.OnClickListener {
        override fun onClick(v: View) {
            // Setting empty text fires the field's watcher, which clears the error, hides both
            // icons and rechecks submit.
            editText.setText("")
        }
    }



    override fun onLoadStart() {

    }

    companion object {

        fun newInstance(): ChangePasswordFragment {
            return ChangePasswordFragment()
        }
    }

    override fun onError(msg: String) {
        hideLoadingDialog()
        showError(msg)
    }

    override fun onPasswordChanged() {
        hideLoadingDialog()
        // Hands the hosting activity to QuickGameManager after the dialog is closed.
        QuickGameManager.getInstance().handlePasswordChanged(activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
