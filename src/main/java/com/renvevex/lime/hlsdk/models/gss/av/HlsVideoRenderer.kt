/*
 * Renders OpenTok video frames into a GLSurfaceView subclass through SurfaceRenderer, drawing only
 * when a frame arrives. Frames are handled only while the local role is FACE_TO_FACE. A change in
 * frame size or participant count posts a layout update to the main thread, and that update
 * records the new values for later comparisons. With more than two participants the view fills its
 * parent; otherwise it becomes a picture-in-picture sized from a dimension resource and the
 * frame's aspect ratio. setPipVisible switches the renderer and view together, and releaseView
 * drops the view, turning later view calls into no-ops.
 */
package com.renvevex.lime.hlsdk.models.gss.av

import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.opentok.android.BaseVideoRenderer
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager

@Suppress("LeakingThis")
internal class HlsVideoRenderer(context: Context) : BaseVideoRenderer() {
	//	__________________________________________________ / INITIALIZATION /_____________________________________________________ //
	var surfaceView: PipGlView?
	private val renderer: SurfaceRenderer
	/**
	 * Resource dimension in pixels, truncated to Int; the long edge of the picture-in-picture
	 * layout.
	 */
	private val pipWidth:Int


	init {
		val glSurfaceView = PipGlView(context)
		// Placeholder 100×100 px size until the first frame's layout is applied.
		val params = FrameLayout.LayoutParams(PIP_WIDTH, PIP_HEIGHT).apply {

		}
		glSurfaceView.id = View.generateViewId()
		// GLSurfaceView requires the client version to be set before setRenderer.
		glSurfaceView.setEGLContextClientVersion(GL_CONTEXT_VERSION)
		glSurfaceView.layoutParams = params

		renderer = SurfaceRenderer()

		renderer.participant = HLGssVideoManager.localParticipant

		glSurfaceView.setRenderer(renderer)
		//  Do not render continuously. Request render only when a new frame is available
		//  Trigger a cycle: onFrame() --> onDrawFrame()
		glSurfaceView.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
		// Draws this surface above another SurfaceView in the same window.
		glSurfaceView.setZOrderMediaOverlay(true)
		pipWidth = glSurfaceView.resources.getDimension(R.dimen.pip_screen_width).toInt()
		surfaceView = glSurfaceView

	}


	override fun getView(): View? {
		return surfaceView
	}

	//	__________________________________________________ / OPERATIONS /_____________________________________________________ //
	private var frameWidth = 0
	private var frameHeight = 0
	private var participantCount = 0
	private var mainHandler = Handler(Looper.getMainLooper())

	override fun onFrame(frame: Frame) {
		// The fields compared here change only inside applyFrameSize on the main thread, so every
		// frame that arrives before the posted update runs posts another update. For example, the
		// first 640×480 frame compares against 0×0 and triggers one.
		val newStats = (frame.width != frameWidth
			|| frame.height != frameHeight
			|| HLGssVideoManager.gssSessionState.stateParticipants.size != participantCount)


		// In any other role a frame is dropped with neither a layout update nor a draw.
		if (HLGssVideoManager.localRoleType.value == RoleType.FACE_TO_FACE) {
			// If newSats (Size/Partiticpant Count): apply them to the surface view
			if (newStats) {
				mainHandler.post { applyFrameSize(frame) }
			}

			// Render frame to the surface renderer
			renderFrame(frame)
		}
	}

	override fun onPause() {
		surfaceView?.onPause()
	}

	override fun onResume() {
		surfaceView?.onResume()
	}

	override fun onVideoPropertiesChanged(rotate: Boolean) {
		// Rotational Changes
		renderer.setFitMode(!rotate)
	}

	override fun setStyle(key: String, value: String) {
		// Only the scale key is handled; any other key or value is ignored.
		if (STYLE_VIDEO_SCALE == key) {
			if (STYLE_VIDEO_FIT == value)
				renderer.setVideoFit(true)
			else if (STYLE_VIDEO_FILL == value)
				renderer.setVideoFit(false)
		}
	}

	//	__________________________________________________ / HELPERS UI /_____________________________________________________ //
	/**
	 *  Called from Main Thread
	 *
	 *  Validate whether renderer is active before applying view changes
	 *
	 *  Applies aspect Ratio Fitting based on the total number of participants
	 */
	private fun applyFrameSize(videoFrame: Frame) {
		// Returning here also skips recording the size and count, so the next frame posts this
		// update again.
		if (!renderer.enabled) return
		surfaceView?.let {svr->
			val width = videoFrame.width
			val height = videoFrame.height
			svr.videoWidth = width
			svr.videoHeight = height

			frameWidth = videoFrame.width
			frameHeight = videoFrame.height
			participantCount = HLGssVideoManager.gssSessionState.stateParticipants.size

			// 3 or more participants give a full-screen view; 2 or fewer keep the aspect-ratio
			// picture-in-picture.
			if (participantCount > 2) {
				svr.applyFullScreenLayout()

			} else {
				svr.applyAspectRatioLayout()
			}
		}

	}


	private fun renderFrame(videoFrame: Frame) {
		renderer.drawFrame(videoFrame)
		// RENDERMODE_WHEN_DIRTY means a draw pass runs only after this request.
		surfaceView?.requestRender()
	}

	//	__________________________________________________ / GARBAGE /_____________________________________________________ //
	internal fun releaseView() {
		// getView then returns null and every surfaceView?. call does nothing; the renderer itself
		// is kept.
		surfaceView = null
	}

	companion object {
		const val PIP_WIDTH = 100
		const val PIP_HEIGHT = 100

		const val GL_CONTEXT_VERSION = 2


	}

	/**
	 * Extends GLSurfaceView, used for the local/subscriber Picture in picture
	 */
	inner class PipGlView(context: Context?) : GLSurfaceView(context) {
		var videoWidth = PIP_WIDTH

		var videoHeight = PIP_HEIGHT

		fun applyAspectRatioLayout() {
			// With pipWidth 300, 640×480 gives ratio 1.33 and a 300×225 layout, while 480×640
			// gives ratio 0.75 and 225×300. A square frame takes the else branch, giving 300×300.
			val aspectRatio = (videoWidth.toFloat() / videoHeight)
			setLayoutParams(
				if (videoWidth > videoHeight) FrameLayout.LayoutParams(
					pipWidth,
					(pipWidth / aspectRatio).toInt()
				)
				else FrameLayout.LayoutParams((pipWidth * aspectRatio).toInt(), pipWidth)
			)
		}

		fun applyFullScreenLayout() {
			setLayoutParams(FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT))
		}

		public override fun onVisibilityChanged(changedView: View, visibility: Int) {
			super.onVisibilityChanged(changedView, visibility)
			// The view will not stay visible while the renderer is disabled, whoever made it
			// visible.
			if (visibility == VISIBLE) {
				if (!renderer.enabled) {
					setVisibility(INVISIBLE)
				}
			}
		}
	}

	internal fun setPipVisible(visible: Boolean) {
		surfaceView?.let {
			renderer.setActive(visible)

			if (!visible) {
				// The render is requested after deactivating the renderer and before hiding, so
				// one more draw pass runs with the renderer inactive.
				it.requestRender()
				it.setVisibility(View.INVISIBLE)
			} else {
				it.setVisibility(View.VISIBLE)
			}
		}

	}
}
