/*
 * Draws a selection frame over an overlay image, with a delete button and two resize dots, and
 * turns touches on them into moves and scales of that image. bindModel sizes and places the frame
 * from the model's position, then places the handles around it on a later message. Dragging the
 * frame shifts the frame and handles by the same delta and translates the drawable knowledge,
 * while a pinch or a dot drag scales the knowledge and rebinds the view. Each change is queued as
 * a command in a lock session keyed by the model uid, replacing earlier queued commands, and the
 * session is completed when the finger lifts. Analytics events mark the start and end of each move
 * and scale.
 */
package com.renvevex.lime.hlsdk.views.qko

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import com.renvevex.libballyhooj.gss.TelestrationCommandGenerator
import com.renvevex.libballyhooj.gss.TelestrationType
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.qko.QkoSelectedModel
import com.renvevex.lime.hlsdk.events.AnalyticsEvent
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.locks.TelestrationLock
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationDrawableKnowledge
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationQueue
import org.greenrobot.eventbus.EventBus

class QkoSelectedView(context: Context) : FrameLayout(context) {

    /**
     * Hears a click on the delete overlay.
     */
    fun interface OnDeleteClickListener : OnClickListener

    /**
     * Looked up by id on each access rather than cached, so these getters only work once init has
     * inflated the layout.
     */
    private val deleteOverlay: View
        get() = findViewById(R.id.delete_overlay)

    private val resizeDotTop: View
        get() = findViewById(R.id.resize_dot_top)

    private val resizeDotBottom: View
        get() = findViewById(R.id.resize_dot_bottom)

    private val frameBorder: FrameLayout
        get() = findViewById(R.id.selected_qko_frame)

    /**
     * Dimensions are read from resources on first use and then reused.
     */
    private val deleteIconSizeLazy: Lazy<Float> =
        lazy { context.resources.getDimension(R.dimen.qko_select_overlay_delete_size) }

    private val deleteIconMarginLazy: Lazy<Float> =
        lazy { context.resources.getDimension(R.dimen.qko_select_overlay_delete_margin) }

    /**
     * Half the dot size centres each dot on a frame corner; a 24px dot gives 12.
     */
    private val dotHalfSizeLazy: Lazy<Float> =
        lazy { context.resources.getDimension(R.dimen.qko_select_overlay_resize_dot_size) / 2 }

    private val deleteIconSize: Float
        get() = deleteIconSizeLazy.value

    private val deleteIconMargin: Float
        get() = deleteIconMarginLazy.value

    private val dotHalfSize: Float
        get() = dotHalfSizeLazy.value

    /**
     * The detector reports the factor since the previous event, so factors of 1.1 then 1.05
     * compound to about 1.155 overall.
     */
    private val scaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scaleBy(detector.scaleFactor)
            return true
        }

        // Shared by pinch and dot drags: the knowledge for the selected uid scales itself within
        // the view bounds, the view is rebound to the result, and the new pose is queued;
        // updateZIndex then does nothing if no model is selected.
        fun scaleBy(delta: Float) {
            selectedModel?.let {
                val knowledge =
                    TelestrationManager.getInstance().telestrationModelQKO.getTelestrationById(
                        it.uid
                    )
                // Any other lookup result, including null, leaves the frame and the queued
                // commands unchanged.
                if (knowledge is TelestrationDrawableKnowledge) {
                    // rebind the frame to the scaled position, then push the new pose
                    bindModel(knowledge.scaleWithDelta(delta, screenRect))
                    pushKnowledgeUpdate(knowledge)
                }
            }
            updateZIndex()
        }
    }

    /**
     * Null until bindModel first runs; while null, moves, scales and z-index commands are skipped.
     */
    var selectedModel: QkoSelectedModel? = null

    /**
     * Rebuilt from the current width and height on each access, so it is empty before the first
     * layout.
     */
    private val screenRect: Rect
        get() = Rect(0, 0, width, height)

    private val scaleDetector = ScaleGestureDetector(context, scaleListener)

    /**
     * Width and height are truncated to Int; for left 100.5 and right 300.2 the width is 199. The
     * frame is placed through x and y, not margins.
     */
    fun bindModel(model: QkoSelectedModel) {
        selectedModel = model

        (frameBorder.layoutParams as LayoutParams).also {
            it.width = (model.position.right - model.position.left).toInt()
            it.height = (model.position.bottom - model.position.top).toInt()

            frameBorder.x = model.position.left
            frameBorder.y = model.position.top

            frameBorder.layoutParams = it
        }

        // The handles are placed on a later message, after this pass has applied the new layout
        // params.
        post {
            layoutHandles(model)
        }
    }

    private fun layoutHandles(model: QkoSelectedModel) {
        // The icon is centred on the frame, then shifted right by half the margin. With centerX
        // 200, size 40 and margin 10, x is 185; with top 100, y is 100 - 40 - 10 = 50, just above
        // the frame.
        deleteOverlay.x =
            model.position.centerX() - (deleteIconSize / 2) + (deleteIconMargin / 2)
        deleteOverlay.y = model.position.top - deleteIconSize - deleteIconMargin

        // position bottom scale handle
        resizeDotBottom.x = model.position.left - dotHalfSize
        resizeDotBottom.y = model.position.bottom - dotHalfSize

        // position top scale handle
        resizeDotTop.x = model.position.right - dotHalfSize
        resizeDotTop.y = model.position.top - dotHalfSize
    }

    /**
     * Any OnClickListener is accepted; OnDeleteClickListener only narrows the type.
     */
    fun setOnDeleteClickListener(listener: OnClickListener) {
        deleteOverlay.setOnClickListener(listener)
    }

    /**
     * Runs on each frame touch-down and after each scale, queueing a z-index command for the uid
     * that replaces earlier queued commands.
     */
    fun updateZIndex() {
        selectedModel?.let {
            val lock = HLGssVideoManager.lockManagerQKO.acquireSession(it.uid)
            (lock as TelestrationLock).queueCommand(
                TelestrationCommandGenerator.updateZIndex(
                    TelestrationType.OVERLAY_IMAGES, it.uid
                ),
                TelestrationQueue.OperationType.REPLACE
            )
        }
    }

    /**
     * The pose is converted from Float to Double for the command generator.
     */
    private fun pushKnowledgeUpdate(scaled: TelestrationDrawableKnowledge) {
        val command = TelestrationCommandGenerator.updatePose(
            TelestrationType.OVERLAY_IMAGES,
            scaled.uid,
            scaled.pose.map { it.toDouble() }.toTypedArray()
        )
        (HLGssVideoManager.lockManagerQKO.acquireSession(scaled.uid) as TelestrationLock)
            .queueCommand(command, TelestrationQueue.OperationType.REPLACE)
    }

    /**
     * Runs after the property initializers above, so scaleDetector already exists. The layout must
     * be inflated before setupTouchListeners, because that method looks up the children by id.
     */
    init {
        id = View.generateViewId()

        View.inflate(context, R.layout.qko_selected_view, this)

        setupTouchListeners()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListeners() {
        // Every event reaches scaleDetector first, so pinches are seen even while the when block
        // handles a drag.
        frameBorder.setOnTouchListener(object : OnTouchListener {
            var offsetX = 0f
            var offsetY = 0f
            private var isScaling = false

            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                scaleDetector.onTouchEvent(motionEvent)

                when (motionEvent.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        EventBus.getDefault().post(
                            AnalyticsEvent(
                                "knowledge_overlay_moved", "start"
                            )
                        )

                        // Stops the parent from intercepting, so it does not take over the drag.
                        view.parent.requestDisallowInterceptTouchEvent(true)
                        // The offset keeps the frame from jumping to the finger; with frame x 50
                        // and raw x 300 the offset is -250, so a finger at 320 puts the frame at
                        // 70.
                        offsetX = view.x - motionEvent.rawX
                        offsetY = view.y - motionEvent.rawY
                        updateZIndex()
                    }
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        EventBus.getDefault().post(
                            AnalyticsEvent(
                                "knowledge_overlay_scaled", "start"
                            )
                        )
                        // After a second finger lands, MOVE no longer drags; only the detector
                        // acts until UP or CANCEL.
                        isScaling = true
                    }
                    // The move end is posted on every UP or CANCEL, but the scale end only if a
                    // second finger landed. The uid's lock session is completed here.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        EventBus.getDefault().post(
                            AnalyticsEvent(
                                "knowledge_overlay_moved", "end"
                            )
                        )
                        if (isScaling) {
                            EventBus.getDefault().post(
                                AnalyticsEvent(
                                    "knowledge_overlay_scaled", "end"
                                )
                            )
                        }
                        isScaling = false
                        view.parent.requestDisallowInterceptTouchEvent(false)

                        selectedModel?.uid?.let {
                            HLGssVideoManager.lockManagerQKO.completeSession(it)
                        }
                    }
                    // The frame's change in position is added to the delete icon and both dots, so
                    // they stay aligned without rerunning layoutHandles.
                    MotionEvent.ACTION_MOVE -> {
                        if (!isScaling) {
                            val currentPoint = PointF(
                                motionEvent.rawX + offsetX, motionEvent.rawY + offsetY
                            )
                            val lastPoint = PointF(frameBorder.x, frameBorder.y)

                            frameBorder.x = currentPoint.x
                            frameBorder.y = currentPoint.y

                            val deltaX = currentPoint.x - lastPoint.x
                            val deltaY = currentPoint.y - lastPoint.y

                            // move our close X
                            deleteOverlay.x = deleteOverlay.x + deltaX
                            deleteOverlay.y = deleteOverlay.y + deltaY

                            // move our scale handles
                            resizeDotTop.x = resizeDotTop.x + deltaX
                            resizeDotTop.y = resizeDotTop.y + deltaY

                            resizeDotBottom.x = resizeDotBottom.x + deltaX
                            resizeDotBottom.y = resizeDotBottom.y + deltaY

                            selectedModel?.let {
                                val knowledge =
                                    TelestrationManager.getInstance().telestrationModelQKO.getTelestrationById(
                                        it.uid
                                    )
                                if (knowledge is TelestrationDrawableKnowledge) {
                                    // The knowledge moves from the old to the new frame top-left
                                    // within the view bounds, and then its pose is queued.
                                    knowledge.translate(lastPoint, currentPoint, screenRect)

                                    pushKnowledgeUpdate(knowledge)
                                }
                            }
                        }
                    }
                }

                // Consuming every event keeps MOVE and UP coming to this listener.
                return true
            }
        })

        resizeDotTop.setOnTouchListener(ResizeTouchListener(ValidTopRightPredicate))
        resizeDotBottom.setOnTouchListener(ResizeTouchListener(ValidBottomLeftPredicate))
    }

    /**
     * The scale step is the ratio of the finger's distance from the frame centre now to its
     * distance at the previous event; isValidPoint drops points outside the dot's quadrant.
     */
    inner class ResizeTouchListener(
        val isValidPoint: (center: PointF, current: PointF) -> Boolean
    ) : OnTouchListener {
        /**
         * Null until the first DOWN; while it is null, applyScale does nothing.
         */
        private var lastPoint: PointF? = null

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            when (motionEvent.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    EventBus.getDefault().post(
                        AnalyticsEvent(
                            "knowledge_overlay_scaled", "start"
                        )
                    )
                    lastPoint = PointF(motionEvent.rawX, motionEvent.rawY)
                }

                MotionEvent.ACTION_MOVE -> {
                    applyScale(PointF(motionEvent.rawX, motionEvent.rawY))
                    // Updated even when applyScale skipped the point, so the next ratio is
                    // measured from the latest raw position.
                    lastPoint = PointF(motionEvent.rawX, motionEvent.rawY)
                }

                MotionEvent.ACTION_UP -> {
                    EventBus.getDefault().post(
                        AnalyticsEvent(
                            "knowledge_overlay_scaled", "end"
                        )
                    )
                    // Completes the lock session that the scale commands used.
                    selectedModel?.uid?.let {
                        HLGssVideoManager.lockManagerQKO.completeSession(it)
                    }
                }
            }

            return true
        }

        private fun applyScale(currentPoint: PointF) {
            val center = frameBorder.toCenterPoint()

            lastPoint?.let {
                if (!isValidPoint(center, currentPoint)) {
                    return
                }

                // If the last point is 100 from the centre and the current one is 120, deltaScale
                // is 1.2, so the image grows by 20%.
                val lastDistance = it.distanceBetween(center)
                val currentDistance = currentPoint.distanceBetween(center)
                val deltaScale = (currentDistance / lastDistance).toFloat()

                scaleListener.scaleBy(deltaScale)
            }
        }
    }

    /**
     * Screen y grows downward, so a top-right point has a larger x and a smaller y than the
     * centre.
     */
    object ValidTopRightPredicate : (PointF, PointF) -> Boolean {

        override fun invoke(center: PointF, current: PointF): Boolean {
            return current.x > center.x && current.y < center.y
        }
    }

    /**
     * A bottom-left point has a smaller x and a larger y than the centre.
     */
    object ValidBottomLeftPredicate : (PointF, PointF) -> Boolean {

        override fun invoke(center: PointF, current: PointF): Boolean {
            return current.x < center.x && current.y > center.y
        }
    }
}
