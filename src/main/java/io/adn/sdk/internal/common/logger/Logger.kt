/*
 * Wraps Android logging. Internal debug lines appear only while the volatile verbose flag is on;
 * errors and publisher-facing info lines always print.
 */
package io.adn.sdk.internal.common.logger

import android.util.Log

object Logger {
    @Volatile
    private var verbose = false

    fun setVerbose(isVerbose: Boolean) {
        verbose = isVerbose
    }

    fun internal(tag: String, message: String) {
        if (verbose) Log.d(tag, message)
    }

    fun e(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }

    fun external(message: String) {
        Log.i("AdnSdk", message)
    }
}
