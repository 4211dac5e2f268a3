/*
 * Builds the concrete dependency graph. Each module's members are lazy and look up their own
 * dependencies through SdkInjector.sdkModule. The order in which modules are built therefore does
 * not matter, as long as SdkInjector.sdkModule is set before the first member is read. Each lazy
 * member is created once per module instance and then shared; createDiagnosticReporter instead
 * makes a new reporter on every call. ExternalDataSourceImpl is reached through externalData
 * rather than through the graph, so one object serves both data sources.
 */
package io.adn.sdk.internal.di.modules

import adn.analytics.AdnDataConverter
import android.content.Context
import io.adn.sdk.internal.data.api.local.AdvertisingIdsApi
import io.adn.sdk.internal.data.api.local.AppInfoApi
import io.adn.sdk.internal.data.api.local.ExternalDataSourceImpl
import io.adn.sdk.internal.data.api.local.LocalDataSource
import io.adn.sdk.internal.data.api.local.SharedPreferencesApi
import io.adn.sdk.internal.data.api.local.SystemInfoApi
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.repository.AdTrackerSenderImpl
import io.adn.sdk.internal.data.repository.BidTokenRepositoryImpl
import io.adn.sdk.internal.data.repository.DeviceMetricsRepositoryImpl
import io.adn.sdk.internal.data.repository.DiagnosticReporterImpl
import io.adn.sdk.internal.data.repository.InstallReferrerRepositoryImpl
import io.adn.sdk.internal.data.repository.InstallReferrerStorageImpl
import io.adn.sdk.internal.data.repository.RemoteDataRepositoryImpl
import io.adn.sdk.internal.data.repository.StorageRepositoryImpl
import io.adn.sdk.internal.data.service.AudioService
import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.repository.ExternalDataSource
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import kotlinx.serialization.json.Json

/**
 * The one process-wide instance, shared by SdkManager's setters and the SDK's graph.
 */
internal fun externalData(): ExternalDataSource = ExternalDataSourceImpl

internal class ProviderModuleImpl(override val appContext: Context) : ProviderModule {
    /**
     * ignoreUnknownKeys lets decoding succeed when incoming JSON has fields the models do not
     * declare.
     */
    override val json: Json by lazy { Json { ignoreUnknownKeys = true } }
}

internal class NetworkModuleImpl : NetworkModule {
    /**
     * A single client on the CIO engine, built on first network use. Kotlin's default lazy mode is
     * synchronized, so concurrent first reads still get one instance.
     */
    override val httpClient: HttpClient by lazy { HttpClient(CIO) }
}

/**
 * Like the other modules below, each member is built on first access from SdkInjector.sdkModule.
 */
internal class DataSourceModuleImpl : DataSourceModule {
    /**
     * Reading localDataSource also builds the services module's AudioService, because
     * SystemInfoApi is given it from the graph.
     */
    override val localDataSource: LocalDataSource by lazy {
        with(SdkInjector.sdkModule) {
            LocalDataSource(
                appInfo = AppInfoApi(context = appContext),
                systemInfo = SystemInfoApi(context = appContext, audioService = audioService),
                advertisingIds = AdvertisingIdsApi(context = appContext),
                externalData = externalData()
            )
        }
    }
    override val remoteDataSource: RemoteDataSource by lazy {
        // Both data sources get the same externalData object, so a setting written to it is seen
        // by both.
        with(SdkInjector.sdkModule) { RemoteDataSource(httpClient = httpClient, json = json, externalData = externalData()) }
    }
    override val sharedPreferencesApi: SharedPreferencesApi by lazy {
        SharedPreferencesApi(context = SdkInjector.sdkModule.appContext)
    }
}

internal class ServicesModuleImpl : ServicesModule {
    override val networkStatusService: NetworkStatusService by lazy {
        NetworkStatusService(context = SdkInjector.sdkModule.appContext)
    }
    override val audioService: AudioService by lazy { AudioService(context = SdkInjector.sdkModule.appContext) }
}

internal class RepositoryModuleImpl : RepositoryModule {
    /**
     * Every read returns the same repository, and its diagnostic reporter is the one created at
     * first access.
     */
    override val bidTokenRepository by lazy {
        with(SdkInjector.sdkModule) {
            BidTokenRepositoryImpl(
                local = localDataSource,
                networkStatus = networkStatusService,
                adnDataConverter = adnDataConverter,
                diagnosticReporter = createDiagnosticReporter()
            )
        }
    }
    override val storageRepository by lazy { StorageRepositoryImpl(context = SdkInjector.sdkModule.appContext) }
    override val installReferrerRepository by lazy {
        InstallReferrerRepositoryImpl(appContext = SdkInjector.sdkModule.appContext)
    }
    override val installReferrerStorage by lazy {
        InstallReferrerStorageImpl(sharedPreferences = SdkInjector.sdkModule.sharedPreferencesApi)
    }
    override val remoteDataRepository by lazy {
        RemoteDataRepositoryImpl(remoteDataSource = SdkInjector.sdkModule.remoteDataSource)
    }
    /**
     * adTrackerSender and remoteDataRepository wrap the same shared remoteDataSource.
     */
    override val adTrackerSender by lazy { AdTrackerSenderImpl(remoteDataSource = SdkInjector.sdkModule.remoteDataSource) }
    override val deviceMetricsRepository by lazy { DeviceMetricsRepositoryImpl(context = SdkInjector.sdkModule.appContext) }
}

internal class AnalyticsModuleImpl : AnalyticsModule {
    override val adnDataConverter by lazy { AdnDataConverter() }

    /**
     * Each call makes a new DiagnosticReporterImpl over the shared remote data source and device
     * metrics repository.
     */
    override fun createDiagnosticReporter(): DiagnosticReporter = with(SdkInjector.sdkModule) {
        DiagnosticReporterImpl(remoteDataSource = remoteDataSource, deviceMetricsRepository = deviceMetricsRepository)
    }
}
