/*
 * Fires tracker GETs through RemoteDataSource.download on its own IO scope. The body bytes are
 * read and discarded, and a non-2xx status is logged like any other failure.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.repository.AdTrackerSender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AdTrackerSenderImpl(private val remoteDataSource: RemoteDataSource) : AdTrackerSender {
    private val scope = CoroutineScope(Dispatchers.IO)

    /** Returns at once; the GET runs in the background and a failure is only logged. */
    override fun send(url: String) {
        scope.launch {
            runCatching { remoteDataSource.download(url) }.onFailure { Logger.e("AdTrackerSender", it) }
        }
    }
}
