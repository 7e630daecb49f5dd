/*
 * Attaches a DeleteAccountView to BasePresenter and adds no behaviour of its own.
 */
package com.torrora.android.sdk.account.presenter2

import com.torrora.android.sdk.account.contract.DeleteAccountView
import com.torrora.android.sdk.mvp.BasePresenter

class SimplePresenter(view: DeleteAccountView) :
    BasePresenter<DeleteAccountView>(view) {

}
