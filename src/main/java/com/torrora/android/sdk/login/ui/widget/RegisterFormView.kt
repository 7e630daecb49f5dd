/*
 * Binds the email, verification-code and password inputs of a registration layout. It keeps error
 * marks, clear and eye icons, submit state and the send-code countdown in step with what the user
 * types. Construction looks up every view and then installs filters and watchers. Any text change
 * clears all errors and recomputes whether submit is enabled. Submit and send-code clicks go to
 * listeners the owner sets later, and send-code first checks the email and starts a 60-second
 * countdown. The email and password getters validate as they read: on failure they return an empty
 * string and mark the field.
 */
package com.torrora.android.sdk.login.ui.widget

import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.util.ColorUtils
import com.torrora.android.sdk.util.PasswordValidator
import com.torrora.android.sdk.widget.filter.InputFilters

class RegisterFormView(// Root view passed at construction time
    private val parentView: View
) {
    // Callback listeners
    private var sendCodeListener: View.OnClickListener? = null

    /**
     * Read at click time, so it may be set or replaced at any point after construction; while it
     * is null, submit clicks do nothing.
     */
    private var submitListener: View.OnClickListener? = null

    // Whether the password is shown
    private var passwordVisible = false

    // Countdown for resending the code
    private var countDownTimer: CountDownTimer? = null

    // Email layout reference
    private var emailContainer: LinearLayout? = null

    // Verification code layout
    private var codeContainer: LinearLayout? = null

    // Password layout reference
    private var passwordContainer: LinearLayout? = null

    // Email input field
    private var emailInput: EditText? = null

    // Password input field
    private var passwordInput: EditText? = null

    // Verification code input field
    private var codeInput: EditText? = null

    // Email input clear button
    private var emailClearIcon: ImageView? = null

    // Password input clear button
    private var passwordClearIcon: ImageView? = null

    // Password visibility toggle button
    private var passwordEyeIcon: ImageView? = null

    // Submit button
    private var submitButton: Button? = null

    // Send verification code button
    private var sendCodeButton: Button? = null

    // Email error tip layout
    private var emailErrorContainer: LinearLayout? = null

    // Email error tip text
    private var emailErrorText: TextView? = null

    // Code error tip layout
    private var codeErrorContainer: LinearLayout? = null

    // Code error tip text
    private var codeErrorText: TextView? = null

    // Password error tip layout
    private var passwordErrorContainer: LinearLayout? = null

    // Password error tip text
    private var passwordErrorText: TextView? = null


    /**
     * Any lookup yields null if the id is absent from the layout. Every later use goes through a
     * safe call, so a missing view is skipped rather than failing. The lookups must finish before
     * initListeners, which attaches to these fields.
     */
    init {
        emailContainer = parentView.findViewById(R.id.ll_email)
        codeContainer = parentView.findViewById(R.id.ll_code)
        passwordContainer = parentView.findViewById(R.id.ll_password)
        emailInput = parentView.findViewById(R.id.et_email)
        passwordInput = parentView.findViewById(R.id.et_password)
        codeInput = parentView.findViewById(R.id.et_code)

        emailClearIcon = parentView.findViewById(R.id.iv_email_clear)
        passwordClearIcon = parentView.findViewById(R.id.iv_password_clear)
        passwordEyeIcon = parentView.findViewById(R.id.iv_password_eye)
        submitButton = parentView.findViewById(R.id.btn_submit)
        sendCodeButton = parentView.findViewById(R.id.btn_send_code)

        emailErrorContainer = parentView.findViewById(R.id.ll_et_email_error)
        emailErrorText = parentView.findViewById(R.id.tv_et_email_error)

        codeErrorContainer = parentView.findViewById(R.id.ll_et_code_error)
        codeErrorText = parentView.findViewById(R.id.tv_et_code_error)

        passwordErrorContainer = parentView.findViewById(R.id.ll_et_password_error)
        passwordErrorText = parentView.findViewById(R.id.tv_et_password_error)

        initListeners()
    }

    /**
     * These wrappers take their text from getStringById and show it through the matching field's
     * error method.
     */
    fun showVcodeError() {
        showCodeError(getStringById(R.string.qg_vcode_error))
    }

    fun showEmailNotRegistered() {
        showEmailError(getStringById(R.string.qg_user_account_not_register))
    }

    fun showPasswordTooShort() {
        showPasswordError(getStringById(R.string.qg_password_error_no_6_char))
    }

    // Sets up input filters and listeners
    private fun initListeners() {
        // Email is capped at 50 characters and password at 20; the code field gets no filter here.
        emailInput?.filters = arrayOf(InputFilters.createFilter(), InputFilter.LengthFilter(50))
        passwordInput?.filters =
            arrayOf<InputFilter>(InputFilters.createFilter(), InputFilter.LengthFilter(20))

        // Email input change listener
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Runs on every edit, including setText("") from the clear icon, so clearing the field
            // also hides that icon. Any error shown under any field, including one from the
            // server, disappears as soon as the user types.
            override fun afterTextChanged(s: Editable) {
                clearAllErrors()

                if ("" != emailInput?.text.toString()) {
                    emailClearIcon?.visibility = View.VISIBLE
                } else {
                    emailClearIcon?.visibility = View.GONE
                }

                updateSubmitButton()
            }
        })

        // Email input click - does nothing
        emailInput?.setOnClickListener(EmptyClickListener)

        // Email clear icon click - clear input
        emailClearIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                emailInput?.setText("")
            }
        })

        // Password input change listener
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                clearAllErrors()

                // Remove CJK characters from the password. Each delete shortens the text (and runs
                // this watcher again), so the length is read anew and the index stays on a delete.
                if (!s.isEmpty()) {
                    // Example: for "a", then two characters in the range, then "b", i stays 1
                    // through both deletes, because the second character shifts into position 1.
                    // The loop ends with "ab".
                    var i = 0

                    while (i < s.length) {
                        val ch = s.get(i)

                        // Both bounds are inclusive, and the comparison is on the UTF-16 code
                        // unit.
                        if (19968 <= ch.code && 40959 >= ch.code) {
                            s.delete(i, i + 1)
                        } else {
                            i++
                        }
                    }
                }

                // The eye icon follows the text only while passwordVisible is false; the clear
                // icon always follows it.
                if ("" != passwordInput?.text.toString()) {
                    if (!passwordVisible) {
                        passwordEyeIcon?.visibility = View.VISIBLE
                    }
                    passwordClearIcon?.visibility = View.VISIBLE
                } else {
                    if (!passwordVisible) {
                        passwordEyeIcon?.visibility = View.GONE
                    }
                    passwordClearIcon?.visibility = View.GONE
                }

                updateSubmitButton()
            }
        })

        // Password visibility toggle button click
        passwordEyeIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Identity check against the shared instance: any other transformation method
                // counts as hidden, so that tap switches the password to shown.
                if (passwordInput?.getTransformationMethod() === HideReturnsTransformationMethod.getInstance()) {
                    // Switch to hidden password
                    passwordInput?.setTransformationMethod(PasswordTransformationMethod.getInstance())
                    // The caret is put back at the end of the text after the method changes, in
                    // both branches.
                    passwordInput?.text?.let { passwordInput?.setSelection(it.length) }
                    passwordEyeIcon?.setImageResource(R.drawable.hw_eye_close)
                } else {
                    // Show password
                    passwordInput?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    passwordInput?.text?.let { passwordInput?.setSelection(it.length) }
                    passwordEyeIcon?.setImageResource(R.drawable.hw_eye_open)
                }
            }
        })

        // Clear password input
        passwordClearIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                passwordInput?.setText("")
            }
        })

        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // The code field only clears errors and rechecks submit; it has no icons.
            override fun afterTextChanged(s: Editable) {
                clearAllErrors()
                updateSubmitButton()
            }
        })

        submitButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Forwards the click with the same view, so the owner's listener sees the submit
                // button as its source.
                if (submitListener != null) {
                    submitListener?.onClick(v)
                }
            }
        })


        sendCodeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Reading email here runs its getter. On invalid input the getter returns an empty
                // string and shows the invalid-email error as a side effect of this check. If the
                // check fails, no countdown starts and the listener is not called. If the email
                // field was not found, the check is skipped.
                val emailIsValid =
                    emailInput == null || PasswordValidator.isValidEmail(email)
                if (emailIsValid) {
                    // Start countdown
                    startCountdownTimer(60)

                    // Notify listeners
                    if (sendCodeListener != null) {
                        // The countdown has already started, so the button is disabled while the
                        // owner's request is made. An error path can undo this with resetSendCode.
                        sendCodeListener?.onClick(v)
                    }
                }
            }
        })
    }

    // Clear all errors
    fun clearAllErrors() {
        // Resets all three fields to their normal style. This also undoes showAccountError, since
        // that method uses the same containers, inputs and password tip.
        showEmailError(null)
        showCodeError(null)
        showPasswordError(null)
    }

    // Update submit button state based on validity
    private fun updateSubmitButton(): Boolean {
        // A view that was not found counts as valid, so it never blocks submit. `and` evaluates
        // all three checks. Example: a valid email and password with a code the validator rejects
        // leaves submit disabled.
        val emailIsValid =
            emailInput == null || PasswordValidator.isValidEmail(emailInput?.text.toString())
        val passwordIsValid =
            passwordInput == null || PasswordValidator.isValidPassword(passwordInput?.text.toString())
        val isValidCode =
            codeInput == null || PasswordValidator.isValidCode(codeInput?.text.toString())
        val allValid = emailIsValid and passwordIsValid and isValidCode

        submitButton?.isEnabled = allValid

        return allValid
    }

    // Start countdown for email code resend
    private fun startCountdownTimer(seconds: Long) {
        // Stays disabled for the whole countdown so a second tap cannot start another timer;
        // onFinish or resetSendCode enables it again.
        sendCodeButton?.isEnabled = false

        // With seconds = 60 the timer runs 60000 ms and ticks every 1000 ms. Integer division
        // shows a remaining 59400 ms as "59s " followed by the resend text.
        countDownTimer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                sendCodeButton?.text =
                    (millisUntilFinished / 1000).toString() + "s " + getStringById(R.string.hw_inputBox_resendCode)
            }

            override fun onFinish() {
                sendCodeButton?.text = getStringById(R.string.hw_inputBox_send_code)
                sendCodeButton?.isEnabled = true
            }
        }.start()
    }

    // Reset the send code countdown button
    fun resetSendCode() {
        // Cancelling stops later onTick and onFinish calls from overwriting the label set below.
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
        sendCodeButton?.text = getStringById(R.string.hw_inputBox_send_code)
        sendCodeButton?.isEnabled = true
    }

    /**
     * Only stored; the send-code handler reads it on each click after the email check passes.
     */
    fun setSendCodeListener(listener: View.OnClickListener?) {
        this.sendCodeListener = listener
    }

    fun getSendCodeListener(): View.OnClickListener? {
        return sendCodeListener
    }

    fun setSubmitListener(listener: View.OnClickListener?) {
        this.submitListener = listener
    }

    fun getSubmitListener(): View.OnClickListener? {
        return submitListener
    }

    // Show the specific error in the code field
    fun showCodeError(errorMessage: String?) {
        // A non-null message, even an empty one, switches the field to the error background and
        // text color and shows the tip. Null restores the normal background and color and hides
        // the tip, but leaves its old text in place.
        if (errorMessage != null) {
            codeContainer?.background = ColorUtils.getDrawable(
                parentView.context,
                R.drawable.qg_et_error_bg_shape)
            codeInput?.setTextColor(
                ColorUtils.getColor(
                    parentView.context,
                    R.color.qg_et_error_text_color
                )
            )
            codeErrorContainer?.visibility = View.VISIBLE
            codeErrorText?.text = errorMessage
        } else {
            codeContainer?.background = ColorUtils.getDrawable(parentView.context,
                R.drawable.qg_et_bg_shape)
            codeInput?.setTextColor(
                ColorUtils.getColor(
                    parentView.context,
                    R.color.hw_dialog_content_textColor
                )
            )
            codeErrorContainer?.visibility = View.GONE
        }
    }

    // Show the specific error in the email field
    fun showEmailError(errorMessage: String?) {
        // Same pattern as showCodeError, applied to the email container, input and tip.
        if (errorMessage != null) {
            emailContainer?.background = ColorUtils.getDrawable(
                parentView.context,
                R.drawable.qg_et_error_bg_shape)
            emailInput?.setTextColor(
                ColorUtils.getColor(
                    parentView.context,
                    R.color.qg_et_error_text_color
                )
            )
            emailErrorContainer?.visibility = View.VISIBLE
            emailErrorText?.text = errorMessage
        } else {
            emailContainer?.background = ColorUtils.getDrawable(parentView.context,
                R.drawable.qg_et_bg_shape)
            emailInput?.setTextColor(
                ColorUtils.getColor(
                    parentView.context,
                    R.color.hw_dialog_content_textColor
                )
            )
            emailErrorContainer?.visibility = View.GONE
        }
    }

    // Show the specific error in the password field
    fun showPasswordError(errorMessage: String?) {
        // Same pattern as showCodeError, applied to the password container, input and tip.
        if (errorMessage != null) {
            passwordContainer?.background = ColorUtils.getDrawable(
                parentView.context,
                R.drawable.qg_et_error_bg_shape)
            passwordInput?.setTextColor(
                ColorUtils.getColor(
                    parentView.context,
                    R.color.qg_et_error_text_color
                )
            )
            passwordErrorContainer?.visibility = View.VISIBLE
            passwordErrorText?.text = errorMessage
        } else {
            passwordContainer?.background = ColorUtils.getDrawable(parentView.context,
                R.drawable.qg_et_bg_shape)
            passwordInput?.setTextColor(
                ColorUtils.getColor(
                    parentView.context,
                    R.color.hw_dialog_content_textColor
                )
            )
            passwordErrorContainer?.visibility = View.GONE
        }
    }

    // Show the specific error in the password and email field
    fun showAccountError(errorMessage: String?) {
        // Marks both the email and password fields but writes the message only in the password
        // tip; the email tip is not touched.
        if (errorMessage != null) {
            emailContainer?.background = ColorUtils.getDrawable(
                parentView.context,
                R.drawable.qg_et_error_bg_shape)
            emailInput?.setTextColor(
                ColorUtils.getColor(
                    parentView.context,
                    R.color.qg_et_error_text_color
                )
            )
            passwordContainer?.background = ColorUtils.getDrawable(
                parentView.context,
                R.drawable.qg_et_error_bg_shape)
            passwordInput?.setTextColor(
                ColorUtils.getColor(
                    parentView.context,
                    R.color.qg_et_error_text_color
                )
            )
            passwordErrorContainer?.visibility = View.VISIBLE
            passwordErrorText?.text = errorMessage
        } else {
            emailContainer?.background = ColorUtils.getDrawable(parentView.context,
                R.drawable.qg_et_bg_shape)
            emailInput?.setTextColor(
                ColorUtils.getColor(
                    parentView.context,
                    R.color.hw_dialog_content_textColor
                )
            )
            passwordContainer?.background = ColorUtils.getDrawable(parentView.context, R.drawable
                .qg_et_bg_shape)
            passwordInput?.setTextColor(
                ColorUtils.getColor(
                    parentView.context,
                    R.color.hw_dialog_content_textColor
                )
            )
            passwordErrorContainer?.visibility = View.GONE
        }
    }

    /**
     * Reading this property has a side effect. Callers get either an address the validator accepts
     * or an empty string, and in the empty case the email field is marked with the invalid-email
     * message.
     */
    val email: String
        // Getters for form values
        get() {
            var email = emailInput?.text.toString()

            if (PasswordValidator.isValidEmail(email)) {
                return email
            } else {
                email = ""

                showEmailError(getStringById(R.string.hw_error_email_invalid))
            }

            return email
        }

    val password: String
        get() {
            // Same pattern as email, but a rejected password always shows the fixed too-short
            // message, whatever the validator rejected it for.
            var password = passwordInput?.text.toString()

            if (PasswordValidator.isValidPassword(password)) {
                return password
            } else {
                password = ""

                showPasswordTooShort()
            }

            return password
        }

    val code: String
        get() {
            // Not validated here: this returns the raw text, or an empty string if the field was
            // not found.
            if (codeInput != null) {
                return codeInput?.text.toString()
            }

            return ""
        }

    // Returns the email input field
    fun getEmailInput(): EditText? {
        return emailInput
    }

    /**
     * Strings are resolved through the context held by QuickGameManager, not through parentView's
     * context.
     */
    private fun getStringById(id: Int): String {
        return QuickGameManager.getInstance().context.resources.getString(id)
    }

    /**
     * Stateless singleton shared by every instance; clicks on the email input run this and nothing
     * else.
     */
    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Does nothing
        }
    }
}
