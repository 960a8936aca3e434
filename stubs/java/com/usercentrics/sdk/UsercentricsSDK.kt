// Stand-in for the Usercentrics consent SDK (com.usercentrics.sdk, not served): the initialized consent service,
// keeping the user's last choice in memory.
package com.usercentrics.sdk

import android.content.Context
import java.util.UUID

class UsercentricsSDK(val context: Context, val options: UsercentricsOptions) {
    /**
     * New on each initialize; the SDK keeps it across runs.
     */
    val controllerId: String = UUID.randomUUID().toString()
    var userInteraction: UsercentricsUserInteraction? = null
        internal set
}
