/*
 * Single-method callback, usable as a lambda, taking an activity and a URL.
 */
package io.adn.sdk.publisher.inappbrowser

import android.app.Activity

fun interface AdnInAppBrowserLauncher {
    fun launch(activity: Activity, url: String)
}
