/*
 * Sends the attribution callback by downloading the URL through the remote data source, discarding
 * whatever it returns.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.repository.RemoteDataRepository

internal class RemoteDataRepositoryImpl(private val remoteDataSource: RemoteDataSource) : RemoteDataRepository {
    override suspend fun triggerAdnAttributionCallback(url: String) {
        remoteDataSource.download(url)
    }
}
