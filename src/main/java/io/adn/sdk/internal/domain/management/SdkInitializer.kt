/*
 * Runs one-time SDK setup and keeps its outcome as a status, held both in an atomic reference and
 * in a state flow. The first initialize call moves NOT_INITIALIZED to INITIALIZING, builds the
 * dependency components, runs the post-initialization use case and settles on INITIALIZED_SUCCESS
 * or INITIALIZED_FAILURE. Every later call just returns the stored status.
 */
package io.adn.sdk.internal.domain.management

import android.content.Context
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.di.initSdkComponents
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class SdkInitializer {

    private val initializationStatus = AtomicReference(AdnInitializationStatus.NOT_INITIALIZED)
    /**
     * Mirrors the atomic status so that coroutines can suspend until it leaves INITIALIZING.
     */
    private val initializationStateFlow = MutableStateFlow(AdnInitializationStatus.NOT_INITIALIZED)

    fun initialize(context: Context, initializationCallback: AdnInitializationCallback) {
        Logger.external("Sdk initializing ...")
        initialize(context).also {
            // The callback runs synchronously on the caller's thread, after setup has finished.
            initializationCallback.onCompletion(it)
            Logger.external("Sdk initialization completed: $it")
        }
    }

    fun initialize(context: Context): AdnInitializationStatus {
        // A second caller during setup gets INITIALIZING back. After a failure no retry happens,
        // since the status never returns to NOT_INITIALIZED.
        if (wasInitializeAlreadyCalled()) return initializationStatus.get()
        updateAndGetStatus(AdnInitializationStatus.INITIALIZING)

        return runCatching {
            initSdkComponents(context)
            sdkComponents().postInitializationUseCase().invoke()
        }.map {
            updateAndGetStatus(AdnInitializationStatus.INITIALIZED_SUCCESS)
        }.onFailure {
            Logger.e("SdkInitializer", it)
        }.getOrElse {
            updateAndGetStatus(AdnInitializationStatus.INITIALIZED_FAILURE)
        }
    }

    /**
     * NOT_INITIALIZED also passes the predicate, so calling this before initialize returns at
     * once.
     */
    suspend fun awaitInitializationComplete(): AdnInitializationStatus =
        initializationStateFlow.first { it != AdnInitializationStatus.INITIALIZING }

    fun isInitialized() = initializationStatus.get() == AdnInitializationStatus.INITIALIZED_SUCCESS

    private fun updateAndGetStatus(status: AdnInitializationStatus): AdnInitializationStatus {
        initializationStatus.set(status)
        initializationStateFlow.value = status
        return status
    }

    /** Claims the initialization atomically, so of concurrent callers only one goes on. */
    private fun wasInitializeAlreadyCalled(): Boolean =
        !initializationStatus.compareAndSet(AdnInitializationStatus.NOT_INITIALIZED, AdnInitializationStatus.INITIALIZING)

}
