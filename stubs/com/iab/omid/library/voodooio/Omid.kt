// Stand-in for the OM SDK (Open Measurement): same calls and rules, no JavaScript, nothing sent.
package com.iab.omid.library.voodooio

import android.content.Context

object Omid {
    var isActive = false
        private set

    fun activate(context: Context) {
        isActive = true
    }
}
