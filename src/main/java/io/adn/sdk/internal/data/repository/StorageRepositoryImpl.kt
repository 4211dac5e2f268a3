/*
 * Keeps downloaded ad files in an adn folder under the app's cache directory and deletes the ones
 * that have not been modified for seven days.
 */
package io.adn.sdk.internal.data.repository

import android.content.Context
import io.adn.sdk.internal.domain.repository.StorageRepository
import java.io.File
import java.util.concurrent.TimeUnit

internal class StorageRepositoryImpl(context: Context) : StorageRepository {
    private val dir = File(context.cacheDir, "adn")

    /** The file itself is not created, but its folder is, so that callers can write it at once. */
    override fun getCachedFile(url: String, fileName: String) =
        File(dir.apply { mkdirs() }, "${url.hashCode()}_$fileName")

    override fun deleteExpiredFiles() {
        // listFiles gives null when the folder does not exist yet, and then nothing is deleted.
        val oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)
        dir.listFiles()?.filter { it.lastModified() < oldest }?.forEach { it.delete() }
    }
}
