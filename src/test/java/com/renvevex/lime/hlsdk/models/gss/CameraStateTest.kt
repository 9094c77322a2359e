package com.renvevex.lime.hlsdk.models.gss

import android.os.Looper
import com.renvevex.libballyhooj.gss.models.RoleType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraStateTest {

    /** A call that ended while its helper merged leaves no merge dialog to the next call (refresh starts each call). */
    @Test
    fun aNewCallStartsWithNoMergeDialogPending() {
        val camera = CameraState()
        camera.setRole(RoleType.HELPER)
        camera.enableCameraOnLive()
        assertEquals(true, camera.shouldShowMergerDialog.value)
        camera.refresh()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, camera.shouldShowMergerDialog.value)
    }
}
