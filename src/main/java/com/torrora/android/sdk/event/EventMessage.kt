package com.torrora.android.sdk.event

/**
 * Login-screen event: the page type to show (0 close, 10 complete, 11 login success) and its data.
 */
class EventMessage @JvmOverloads constructor(val type: Int = 0, val data: String? = null)
