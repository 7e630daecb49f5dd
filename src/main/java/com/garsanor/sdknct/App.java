/*
 * Application class that takes all of its startup behavior from QuickSdkApplication and adds
 * nothing.
 */
package com.garsanor.sdknct;

import com.torrora.android.sdk.QuickSdkApplication;

public class App extends QuickSdkApplication {
}
