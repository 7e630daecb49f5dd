package com.torrora.android.sdk.model

/**
 * The state of a finished login: 1 success, 2 cancel, 3 failure.
 */
class QGUserHolder {
    var stateCode: Int = 0
}
