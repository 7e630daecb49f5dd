/*
 * Loads a URL into an image view through Glide, with an optional drawable resource used while
 * loading and on failure.
 */
package com.torrora.android.sdk.util

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide

object ImageLoader {

    /**
     * A null imageView makes the call do nothing. The same resourceId is passed as both
     * placeholder and error image, and neither is set when it is null.
     */
    fun load(context: Context, imageView: ImageView?, url: String, resourceId: Int? = null) {
        imageView?.let {
            Glide.with(context)
                .load(url)
                .apply {
                    if (resourceId != null) {
                        placeholder(resourceId)
                        error(resourceId)
                    }
                }
                .into(it)
        }
    }
}
