package com.torrora.android.sdk.report

import com.standin.analytics.AnalyticsRecorder

/**
 * The SDK's own reports of each account step.
 */
object EventReporter {
    private fun report(name: String) = AnalyticsRecorder.record("sdk", name, null)

    fun reportLoginStart() = report("login_start")
    fun reportLoginSuccess() = report("login_success")
    fun reportLoginFailed() = report("login_failed")
    fun reportLogoutStart() = report("logout_start")
    fun reportLogoutSuccess() = report("logout_success")
    fun reportLogoutFailed() = report("logout_failed")
    fun reportCodeSubmit() = report("code_submit")
    fun reportCodeSubmitSuccess() = report("code_submit_success")
    fun reportCodeSubmitFailed() = report("code_submit_failed")
    fun reportBindEmailStart() = report("bind_email_start")
    fun reportBindEmailSuccess() = report("bind_email_success")
    fun reportBindEmailFailed() = report("bind_email_failed")
}
