/*
 * Listener type that declares no methods; implementers need add nothing.
 */
package com.torrora.android.sdk.listener

interface CheckThirdLoginListener
