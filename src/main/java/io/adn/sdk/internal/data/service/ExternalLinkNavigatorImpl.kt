/*
 * Opens an ad link outside the SDK by starting an ACTION_VIEW intent from the given activity, so
 * the system picks the app that handles the URL.
 */
package io.adn.sdk.internal.data.service

import android.app.Activity
import android.content.Intent
import android.net.Uri
import io.adn.sdk.internal.domain.repository.ExternalLinkNavigator

/** Opens the URL in whatever app handles it; a failure to start one is thrown to the caller. */
internal class ExternalLinkNavigatorImpl(private val activity: Activity) : ExternalLinkNavigator {
    override fun open(url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
