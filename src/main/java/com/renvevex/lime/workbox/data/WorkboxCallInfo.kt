/*
 * Bundles a Workbox with an autoCreated flag and an owner id.
 */
package com.renvevex.lime.workbox.data

import com.renvevex.lime.workbox.Workbox

data class WorkboxCallInfo(
        val workbox: Workbox,
        val autoCreated: Boolean,
        val ownerId: Int
)
