/*
 * Declares each part of the SDK's dependency graph as its own interface. SdkModule combines all of
 * them, so one object serves every dependency, and each implementation reaches the others through
 * that object.
 */
package io.adn.sdk.internal.di.modules

import adn.analytics.AdnDataConverter
import android.content.Context
import io.adn.sdk.internal.data.api.local.LocalDataSource
import io.adn.sdk.internal.data.api.local.SharedPreferencesApi
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.service.AudioService
import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.AdTrackerSender
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.internal.domain.repository.DeviceMetricsRepository
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import io.adn.sdk.internal.domain.repository.StorageRepository
import io.adn.sdk.internal.domain.repository.VastLoader
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

annotation class InternalSdkApi

internal interface SdkModule : ProviderModule, NetworkModule, DataSourceModule, ServicesModule, AdLoaderModule,
    RepositoryModule, AnalyticsModule, AdFactoryModule

internal interface ProviderModule {
    /**
     * The application context that initSdkComponents takes from the caller.
     */
    val appContext: Context
    /**
     * The JSON configuration that the remote data source uses alongside the HTTP client.
     */
    val json: Json
}

internal interface NetworkModule {
    /**
     * One client shared by everything that goes through the remote data source.
     */
    val httpClient: HttpClient
}

internal interface DataSourceModule {
    val localDataSource: LocalDataSource
    /**
     * The remote data source is shared by the attribution, tracker and diagnostic code built in
     * the repository and analytics modules.
     */
    val remoteDataSource: RemoteDataSource
    val sharedPreferencesApi: SharedPreferencesApi
}

internal interface ServicesModule {
    /**
     * Other members use these services: the system info API uses audioService, and the bid token
     * repository uses networkStatusService.
     */
    val networkStatusService: NetworkStatusService
    val audioService: AudioService
}

/**
 * This interface is public while the others are internal; SdkModule still extends it.
 */
interface AdLoaderModule {
    val fileLoader: AdFileLoader
    val vastAdLoader: VastLoader
    val adSceneLoader: FullscreenAdSceneLoader
}

internal interface RepositoryModule {
    val bidTokenRepository: BidTokenRepository
    val storageRepository: StorageRepository
    val installReferrerRepository: InstallReferrerRepository
    val installReferrerStorage: InstallReferrerStorage
    val remoteDataRepository: RemoteDataRepository
    /**
     * The tracker sender is what VastTrackerImpl hands each error URL to.
     */
    val adTrackerSender: AdTrackerSender
    val deviceMetricsRepository: DeviceMetricsRepository
}

internal interface AnalyticsModule {
    val adnDataConverter: AdnDataConverter
    /**
     * This is a function rather than a property because each call builds a new reporter.
     */
    fun createDiagnosticReporter(): DiagnosticReporter
}
