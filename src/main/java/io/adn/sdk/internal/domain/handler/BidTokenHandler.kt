/*
 * Produces a bid token for one placement. invoke launches on the main scope and suspends until
 * initialization settles. It then runs the graph's bid token use case, or falls back to an error
 * token.
 */
package io.adn.sdk.internal.domain.handler

import io.adn.sdk.internal.data.utils.bidTokenError
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.management.SdkInitializer
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Waits for a running initialization; the callback always gets a token on the main thread, an
 * error token when the SDK is not initialized.
 */
class BidTokenHandler(
    private val placement: AdnAdPlacement,
    private val callback: AdnBidTokenCallback,
    private val sdkInitializer: SdkInitializer,
) {
    operator fun invoke() {
        MainScope().launch {
            val token = if (sdkInitializer.awaitInitializationComplete() == AdnInitializationStatus.INITIALIZED_SUCCESS) {
                sdkComponents().getBidTokenUseCase(placement)()
            } else {
                bidTokenError(AdError.NotInitialized)
            }
            // Success and failure both end here, so each invoke delivers exactly one token.
            callback.onBidToken(token)
        }
    }
}
