/*
 * Reads the package name and versionName once, at construction; the version is null if the lookup
 * throws.
 */
package io.adn.sdk.internal.data.api.local

import android.content.Context

internal class AppInfoApi(context: Context) {
    val packageName: String = context.packageName
    val appVersion: String? = runCatching {
        context.packageManager.getPackageInfo(packageName, 0).versionName
    }.getOrNull()
}
