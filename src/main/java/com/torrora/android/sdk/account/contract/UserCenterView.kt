/*
 * Callbacks that show user center data, show an error text, or reload the page.
 */
package com.torrora.android.sdk.account.contract

import com.torrora.android.sdk.innerbean.UserCenterData

interface UserCenterView {
    fun showUserData(data: UserCenterData)
    fun showError(error: String)
    fun reload()
}
