/*
 * One user center button: label, target URL, icon and whether a red dot shows.
 */
package com.torrora.android.sdk.innerbean

class UserCenterButton(val name: String, val url: String, val icon: String, val showRedNotification: Boolean)
