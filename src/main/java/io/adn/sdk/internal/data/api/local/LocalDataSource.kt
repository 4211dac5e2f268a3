/*
 * Groups the app, device, advertising-id and publisher-setting sources so that request building
 * takes one argument.
 */
package io.adn.sdk.internal.data.api.local

import io.adn.sdk.internal.domain.repository.ExternalDataSource

internal class LocalDataSource(
    val appInfo: AppInfoApi,
    val systemInfo: SystemInfoApi,
    val advertisingIds: AdvertisingIdsApi,
    val externalData: ExternalDataSource,
)
