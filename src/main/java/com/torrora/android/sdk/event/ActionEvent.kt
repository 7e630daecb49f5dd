/*
 * Event object that carries a single action string, set once at construction.
 */
package com.torrora.android.sdk.event

class ActionEvent(val action: String)
