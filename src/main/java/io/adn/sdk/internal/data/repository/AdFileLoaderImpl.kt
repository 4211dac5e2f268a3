/*
 * Returns a local file for a creative URL and downloads it only when the cache file is missing.
 * Runs on the IO dispatcher because the file checks and writes block.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.model.ad.LoadedFile
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.StorageRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal class AdFileLoaderImpl(
    private val remoteDataSource: RemoteDataSource,
    private val storageRepository: StorageRepository,
) : AdFileLoader {

    override suspend fun load(url: String): LoadedFile = withContext(Dispatchers.IO) {
        // The file name is the last path segment without the query: a/b/clip.mp4?x=1 gives
        // clip.mp4.
        val file = storageRepository.getCachedFile(url = url, fileName = url.substringBefore('?').substringAfterLast('/'))
        if (!file.exists()) {
            // A failed download throws before anything is written, so the next call tries again.
            val bytes = remoteDataSource.download(url)
            // Written aside and renamed, so a half-written file never counts as cached.
            File(file.path + ".part").apply { writeBytes(bytes) }.renameTo(file)
        }
        LoadedFile(url = url, file = file)
    }
}
