/*
 * Plain holder for the user center reply; user, buttons, banners and a user's totalCoin may be
 * null, so readers must check them.
 */
package com.torrora.android.sdk.innerbean

/**
 * The user center page as the server sends it.
 */
class UserCenterData(
    val user: User?,
    val profileURL: String,
    val friendURL: String,
    val coinURL: String,
    val deleteURL: String,
    val buttons: List<UserCenterButton>?,
    val banners: List<Banner>?
) {
    class User(val id: String, val nickname: String, val email: String, val friendCount: Int, val totalCoin: Long?, val configuration: Configuration)

    class Configuration(val image: String)

    class Banner(val image: String, val url: String)
}
