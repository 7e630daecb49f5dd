package com.torrora.android.sdk.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.torrora.android.sdk.innerbean.UserCenterData
import com.torrora.android.sdk.util.ImageLoader
import com.torrora.android.sdk.view.banner.OnBannerItemClickListener

/**
 * The user center's banner: one image a page, side by side; a tap reports the page's position.
 */
class UserCenterBanner(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: OnBannerItemClickListener? = null

    fun setPages(pages: List<UserCenterData.Banner>) {
        removeAllViews()
        pages.forEachIndexed { position, page ->
            val image = ImageView(context)
            ImageLoader.load(context, image, page.image)
            image.setOnClickListener { listener?.onBannerClick(it, position) }
            addView(image, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    fun setOnBannerItemClickListener(listener: OnBannerItemClickListener) {
        this.listener = listener
    }
}
