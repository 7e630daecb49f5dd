package com.torrora.android.sdk.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object ColorUtils {
    fun getColor(context: Context?, id: Int): Int = ContextCompat.getColor(context!!, id)

    fun getDrawable(context: Context, id: Int): Drawable? = ContextCompat.getDrawable(context, id)
}
