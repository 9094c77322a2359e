package com.renvevex.lime.hlsdk.views

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.renvevex.lime.hlsdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * While a photo or document is shared, the back-to-live-video button shows its label when it
 * appears and folds it away after three seconds.
 */
@RunWith(RobolectricTestRunner::class)
class BackToLiveVideoButtonTest {
    @Test
    fun appearingShowsTheLabelThenFoldsItAway() {
        val button = BackToLiveVideoButton(ApplicationProvider.getApplicationContext(), null)
        val label = button.findViewById<TextView>(R.id.back_to_live_video_label)
        label.text = "Back to live video"
        button.visibility = View.GONE
        // Folded away by an earlier showing.
        button.setLabelWidth(0)

        button.visibility = View.VISIBLE
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, label.layoutParams.width)
        button.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        button.layout(0, 0, 800, 100)
        assertTrue(label.width > 0)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, label.layoutParams.width)
        // The fold takes one second once the three have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
        assertEquals(0, label.layoutParams.width)
    }
}
