package com.renvevex.lime.hlsdk.models.galdr

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class PermissionsStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val store = PermissionsStore(WeakReference(context))

    @Test
    fun storedPermissionsReadBackAndEmptyClears() {
        store.set(setOf("call", "workbox"))
        assertEquals(setOf("call", "workbox"), store.get())
        store.set(emptySet())
        assertNull(store.get())
    }

    @Test
    fun badJsonIsWipedAndReadsAsNull() {
        SharedPrefsUtil.saveSharedSetting(context, "hl_current_user_permissions", "{not json")
        assertNull(store.get())
        assertNull(SharedPrefsUtil.readSharedSetting(context, "hl_current_user_permissions", null))
    }
}
