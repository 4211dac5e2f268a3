/*
 * Tests the jobs that initialization starts: the install attribution callback, read from the
 * referrer's adn_callback parameter, and the removal of expired cache files. Attribution marks the
 * callback as sent only after a request succeeds. A failed try is therefore repeated on the next
 * run, and a callback already sent is not sent again.
 */
package io.adn.sdk

import adserver.AdServer
import com.android.installreferrer.api.InstallReferrerClient
import io.adn.sdk.internal.data.repository.StorageRepositoryImpl
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.usecase.TrackAttributionUseCase
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InitializationJobsTest {

    private fun referTo(url: String) {
        // The callback URL is percent-encoded so its own ? and & stay inside the one parameter.
        InstallReferrerClient.testReferrer = "utm_source=ad&adn_callback=" + URLEncoder.encode(url, "UTF-8")
    }

    /** Runs attribution as initialization does, over the same storage, and waits for it. */
    private fun trackAttribution() = with(sdkComponents()) {
        val scope = CoroutineScope(Dispatchers.IO)
        TrackAttributionUseCase(installReferrerRepository, remoteDataRepository, installReferrerStorage, scope).invoke()
        // CoroutineScope adds a Job when the context has none, so the non-null assertion holds;
        // joining its children waits for every launched task.
        runBlocking { scope.coroutineContext[Job]!!.children.forEach { it.join() } }
    }

    @Test
    fun attributionCallbackIsSentOnceAndRetriedAfterAFailure() {
        val server = AdServer().start()
        referTo("${server.baseUrl}/missing")
        initializeSdk(server)
        idleMainUntil { "GET /missing" in server.requests }
        // Gives the failed response time to be handled before the sent flag is read.
        Thread.sleep(300)
        assertFalse(sdkComponents().installReferrerStorage.isAlreadySent())

        referTo("${server.baseUrl}/track/install")
        trackAttribution()
        trackAttribution()

        // The second run finds the flag set by the first and sends nothing.
        assertEquals(1, server.requests.count { it == "GET /track/install" })
        server.stop()
    }

    @Test
    fun expiredCacheFilesAreDeleted() {
        val storage = StorageRepositoryImpl(RuntimeEnvironment.getApplication())
        val fresh = storage.getCachedFile("https://a", "fresh.png").apply { writeText("a") }
        val old = storage.getCachedFile("https://b", "old.png").apply { writeText("b") }
        // Eight days back, or 691,200,000 ms.
        old.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)

        storage.deleteExpiredFiles()

        assertTrue(fresh.exists())
        assertFalse(old.exists())
    }
}
