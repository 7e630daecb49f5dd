package com.torrora.android.sdk.data

import com.torrora.android.sdk.QuickGameManager

/**
 * Values the SDK keeps between runs, by number.
 */
object SdkConfig {
    fun saveValue(value: String, key: Int) {
        // Throws when the SDK context is not set yet; key 3 is stored under "3".
        QuickGameManager.getInstance().context?.getSharedPreferences("qg_config", 0)?.edit()
            ?.putString(key.toString(), value)?.apply()
    }
}
