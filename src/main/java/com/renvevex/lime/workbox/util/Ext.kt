/*
 * Marks running, enqueued or blocked work as alive; every finished state is not.
 */
package com.renvevex.lime.workbox.util

import androidx.work.WorkInfo

internal fun WorkInfo.State.isAlive(): Boolean = this == WorkInfo.State.RUNNING ||
        this == WorkInfo.State.ENQUEUED ||
        this == WorkInfo.State.BLOCKED
