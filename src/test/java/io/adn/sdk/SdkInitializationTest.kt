/*
 * Calls SdkManager.initialize twice on the application. Both calls answer INITIALIZED_SUCCESS, and
 * the component graph built by the first call is the same object found after the second, so a
 * repeat call reuses it rather than building a new one.
 */
package io.adn.sdk

import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.publisher.AdnInitializationStatus.INITIALIZED_SUCCESS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkInitializationTest {

    @Test
    fun initializeBuildsTheGraphOnceAndAnswersTheSameStatus() {
        val context = RuntimeEnvironment.getApplication()
        val statuses = mutableListOf<Any>()

        SdkManager.initialize(context) { statuses += it }
        // Captured between the two calls, to be compared by identity.
        val graph = sdkComponents()
        SdkManager.initialize(context) { statuses += it }

        assertTrue(SdkManager.isInitialized())
        assertEquals(listOf(INITIALIZED_SUCCESS, INITIALIZED_SUCCESS), statuses)
        assertSame(graph, sdkComponents())
    }
}
