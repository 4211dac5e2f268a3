/*
 * Activates the OM SDK with the application context when initialize is called.
 */
package io.adn.sdk.internal.thirdparty.omsdk.omid

import android.content.Context
import com.iab.omid.library.voodooio.Omid
import io.adn.sdk.internal.domain.repository.AdMeasurementInitializer

internal class OmidInitializer(private val appContext: Context) : AdMeasurementInitializer {
    override fun initialize() = Omid.activate(appContext)
}
