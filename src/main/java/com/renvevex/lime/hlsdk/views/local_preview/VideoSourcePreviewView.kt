/*
 * Inflates a layout that holds the camera preview surface and the share buttons, and ties preview
 * rendering to the view's visibility. When the view becomes visible from any other state, it sets
 * up the preview and blinks the share button. Any non-visible value tears the preview down before
 * the base class applies the change.
 */
package com.renvevex.lime.hlsdk.views.local_preview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import com.renvevex.lime.hlsdk.R

class VideoSourcePreviewView (
    context: Context,
    attrs: AttributeSet?
): ConstraintLayout(context, attrs) {

    init {
        inflate(context, R.layout.video_source_preview_view, this)
    }

    /**
     * Looked up on every access rather than cached, so it depends on the inflate in init having
     * run first.
     */
    private val cameraPreview: PreviewSurfaceView
        get() = findViewById(R.id.camera_preview)


    val shareMyCameraButton: View
        get() = findViewById<View>(R.id.share_my_camera)

    val moreShareOptions: View
        get() = findViewById<View>(R.id.more_share_options)

    fun startShareButtonBlink() {
        shareMyCameraButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.preview_camera_button_blink))
    }

    fun resumeCameraPreview() {
        cameraPreview.resumeRendering()
        startShareButtonBlink()
    }

    fun pauseCameraPreview() {
        cameraPreview.pauseRendering()
    }

    override fun setVisibility(newVisibility: Int) {
        // Restart rendering if preview is newly brought onto screen
        if (this.visibility != View.VISIBLE && newVisibility == View.VISIBLE) {
            cameraPreview.resumeRendering()
            startShareButtonBlink()
        }

        // Pause rendering if preview is taken off screen
        if (newVisibility != View.VISIBLE) {
            cameraPreview.pauseRendering()
        }

        super.setVisibility(newVisibility)
    }
}
