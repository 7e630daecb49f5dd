/*
 * Marker type for the account deletion view; it declares no methods.
 */
package com.torrora.android.sdk.account.contract

interface DeleteAccountView
