// Stand-in for the Play install referrer library (com.android.installreferrer), synchronous here. With no
// store to ask, there is no referrer unless a test sets one.
package com.android.installreferrer.api

import android.content.Context

/**
 * Ignores its context; the library builds clients with newBuilder and must connect first.
 */
class InstallReferrerClient(@Suppress("UNUSED_PARAMETER") context: Context) {
    /** The install's referrer, a query string such as `utm_source=x&adn_callback=...`; null when none. */
    val installReferrer: String? get() = testReferrer

    companion object {
        /** Test-only: the referrer every client answers. */
        @JvmStatic
        @Volatile
        var testReferrer: String? = null
    }
}
