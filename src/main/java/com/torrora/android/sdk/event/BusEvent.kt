package com.torrora.android.sdk.event

/**
 * User-center event: the page index to show (0 closes) and its data.
 */
class BusEvent @JvmOverloads constructor(val pageIndex: Int = 0, val data: String? = null)
