/*
 * Reports app-install attribution at most once until the stored flag is set. Each call starts a
 * background coroutine that checks that flag, reads the install referrer, calls the Adn callback
 * URL when the source is Adn, and then stores the flag.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.domain.model.ad.AttributionSource
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TrackAttributionUseCase(
    private val installReferrerRepository: InstallReferrerRepository,
    private val remoteDataRepository: RemoteDataRepository,
    private val installReferrerStorage: InstallReferrerStorage,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) {
    operator fun invoke() {
        // invoke returns at once. The work runs on the injected scope, which is Dispatchers.IO by
        // default, and any exception inside it goes to logError.
        scope.launch {
            runCatching {
                // Returning from the launch block skips the referrer lookup entirely once the flag
                // is set.
                if (installReferrerStorage.isAlreadySent()) return@launch

                installReferrerRepository.getInstallReferrer().let {
                    if (it is AttributionSource.Adn) {
                        remoteDataRepository.triggerAdnAttributionCallback(it.callbackUrl)
                    }
                }

                // This is reached for non-Adn sources too, so later calls return early for them as
                // well. If the lookup or the callback throws, the flag stays unset and a later
                // call tries again.
                installReferrerStorage.markAsSent()
            }.onFailure(::logError)
        }
    }

    private fun logError(error: Throwable) {
        Logger.e("TrackAttributionUseCase", error)
    }
}
