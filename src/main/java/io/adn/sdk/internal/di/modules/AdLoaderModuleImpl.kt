/*
 * Lazily builds and caches the shared ad loaders: a file loader, a VAST loader and a fullscreen
 * scene loader. Each reads its data sources from SdkInjector.sdkModule only when first accessed.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.parser.VastParser
import io.adn.sdk.internal.data.repository.AdFileLoaderImpl
import io.adn.sdk.internal.data.repository.FullscreenAdSceneLoaderImpl
import io.adn.sdk.internal.data.repository.VastLoaderImpl
import io.adn.sdk.internal.data.repository.VastTrackerImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.VastLoader

@InternalSdkApi
class AdLoaderModuleImpl : AdLoaderModule {

    /**
     * Kotlin's default lazy builds this once, even under concurrent access, and every later read
     * returns that same instance.
     */
    override val fileLoader: AdFileLoader by lazy {
        SdkInjector.sdkModule.let { sdk ->
            AdFileLoaderImpl(
                remoteDataSource = sdk.remoteDataSource,
                storageRepository = sdk.storageRepository
            )
        }
    }

    /**
     * Private and used only by vastAdLoader.
     */
    private val vastParser: VastParser by lazy { VastParser() }

    override val vastAdLoader: VastLoader by lazy {
        SdkInjector.sdkModule.let { sdk ->
            VastLoaderImpl(
                vastParser = vastParser,
                remoteDataSource = sdk.remoteDataSource,
                videoTracker = VastTrackerImpl(adTrackerSender = sdk.adTrackerSender)
            )
        }
    }

    /**
     * Reuses fileLoader, so the first access here also builds the file loader if it does not exist
     * yet.
     */
    override val adSceneLoader: FullscreenAdSceneLoader by lazy {
        FullscreenAdSceneLoaderImpl(fileLoader = fileLoader)
    }
}
