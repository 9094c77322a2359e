/*
 * Checks LockManager's per-uid session locks: acquireSession hands back the same lock for a uid
 * until completeSession and a different lock for another uid, and refresh invalidates the held
 * locks and forgets them, so the next acquire for a uid makes a new one.
 */
package com.renvevex.lime.hlsdk.models.gss.locks

import org.junit.After
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LockManagerTest {

    private val locks = LockManager()

    @After
    fun tearDown() {
        locks.refresh()
    }

    @Test
    fun aUidKeepsItsLockUntilTheLockCompletes() {
        val first = locks.acquireSession("qko-1")
        assertSame(first, locks.acquireSession("qko-1"))
        assertNotSame(first, locks.acquireSession("qko-2"))

        locks.completeSession("qko-1")
        assertNotSame(first, locks.acquireSession("qko-1"))
    }

    @Test
    fun refreshCancelsEveryLockAndForgetsIt() {
        val lock = locks.acquireSession("qko-1") as TimedPhotoLock
        locks.refresh()
        assertTrue(lock.invalidated)
        assertNotSame(lock, locks.acquireSession("qko-1"))
    }
}
