package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A page with an optional title over a web view that loads the given URL.
 */
class WebViewActivity : Activity() {
    companion object {
        @JvmStatic
        fun start(activity: Activity?, url: String) = startWithTitle(activity, null, url)

        @JvmStatic
        fun startWithTitle(activity: Activity?, title: String?, url: String) {
            activity?.startActivity(Intent(activity, WebViewActivity::class.java).putExtra("title", title).putExtra("url", url))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        intent.getStringExtra("title")?.let { page.addView(TextView(this).apply { text = it }) }
        val webView = WebView(this)
        page.addView(webView, LinearLayout.LayoutParams(-1, -1))
        setContentView(page)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
