/*
 * Holds the SDK's single dependency graph in a global. initSdkComponents builds the graph and
 * sdkComponents reads it. The modules build their members lazily through SdkInjector.sdkModule, so
 * this assignment must finish before any member is read. Reading before the assignment throws
 * UninitializedPropertyAccessException.
 */
package io.adn.sdk.internal.di

import android.content.Context
import io.adn.sdk.internal.di.modules.AdFactoryModuleImpl
import io.adn.sdk.internal.di.modules.AdLoaderModuleImpl
import io.adn.sdk.internal.di.modules.AnalyticsModuleImpl
import io.adn.sdk.internal.di.modules.DataSourceModuleImpl
import io.adn.sdk.internal.di.modules.NetworkModuleImpl
import io.adn.sdk.internal.di.modules.ProviderModuleImpl
import io.adn.sdk.internal.di.modules.RepositoryModuleImpl
import io.adn.sdk.internal.di.modules.SdkModule
import io.adn.sdk.internal.di.modules.SdkModuleImpl
import io.adn.sdk.internal.di.modules.ServicesModuleImpl

internal object SdkInjector {
    lateinit var sdkModule: SdkModule
}

internal fun initSdkComponents(context: Context) {
    // Calling this again replaces the whole graph, and every lazily built member is built afresh
    // on its next access.
    SdkInjector.sdkModule = SdkModuleImpl(
        providerModule = ProviderModuleImpl(appContext = context.applicationContext),
        networkModule = NetworkModuleImpl(),
        dataSourceModule = DataSourceModuleImpl(),
        servicesModule = ServicesModuleImpl(),
        adLoaderModule = AdLoaderModuleImpl(),
        repositoryModule = RepositoryModuleImpl(),
        analyticsModule = AnalyticsModuleImpl(),
        adFactory = AdFactoryModuleImpl(),
    )
}

internal fun sdkComponents(): SdkModule = SdkInjector.sdkModule
