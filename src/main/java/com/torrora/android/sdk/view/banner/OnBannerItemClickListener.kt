package com.torrora.android.sdk.view.banner

import android.view.View

interface OnBannerItemClickListener {
    fun onBannerClick(view: View?, position: Int)
}
