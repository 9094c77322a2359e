/*
 * Tracks which QKO overlay the local user has selected and shows a QkoSelectedView frame over it
 * in the container. A touch down hit-tests the QKO model, and a hit owned by the local participant
 * becomes the selection: its draw order is raised and a z-index command is queued through the QKO
 * lock manager. Every new selection first goes through dismissQkoSelection, which completes the
 * lock session and removes the frame, so at most one frame exists.
 */
package com.renvevex.lime.hlsdk.controllers.qko

import android.graphics.PointF
import android.graphics.Rect
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.renvevex.libballyhooj.gss.TelestrationCommandGenerator
import com.renvevex.libballyhooj.gss.TelestrationType
import com.renvevex.lime.hlsdk.controllers.AnalyticsEventPoster
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.locks.TimedPhotoLock
import com.renvevex.lime.hlsdk.models.gss.locks.TelestrationLock
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationQueue
import com.renvevex.lime.hlsdk.models.renderer.telestration.selection.ScreenPositionHolder
import com.renvevex.lime.hlsdk.views.qko.QkoSelectedView
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class QkoSelectController(private val container: ConstraintLayout) {

	var currentQkoUid: String? = null
		private set

	private var qkoFrame: QkoSelectedView? = null

	private fun createSelectedQkoView(model: QkoSelectedModel) {
		Timber.d("createSelectedQkoView")

		// Uses currentQkoUid at click time, not the bound model's uid; after deleting, the
		// selection is dismissed, which also removes this frame.
		val onDeleteClickListener = QkoSelectedView.OnDeleteClickListener {
			Timber.d("Delete QKO: $currentQkoUid")
			AnalyticsEventPoster.postAnalyticsEvent("knowledge_overlay_trash_can", null, EventBus.getDefault())
			currentQkoUid?.let {
				HLGssVideoManager.deleteQKO(it)
				// Remove the QKO from the model immediately so it is no longer rendered.
				TelestrationManager.getInstance().telestrationModelQKO.removeTelestrationDrawableById(it)
			}
			dismissQkoSelection()
		}

		qkoFrame = QkoSelectedView(container.context).also { qkoFrame ->
			container.addView(qkoFrame)
			qkoFrame.setOnDeleteClickListener(onDeleteClickListener)

			// Match Parent
			val lp = qkoFrame.layoutParams as ConstraintLayout.LayoutParams
			lp.width = ConstraintLayout.LayoutParams.MATCH_PARENT
			lp.height = ConstraintLayout.LayoutParams.MATCH_PARENT
			qkoFrame.layoutParams = lp

			qkoFrame.bindModel(model)
		}
	}

	private fun onQkoSelected(model: QkoSelectedModel) {
		Timber.d("onQkoSelected")
		// Dismissing first completes the previous QKO's lock session and removes its frame before
		// the new uid is stored.
		dismissQkoSelection()

		currentQkoUid = model.uid
		createSelectedQkoView(model)

		updateZIndexForSelectedQKO(model)
	}

	private fun updateZIndexForSelectedQKO(model: QkoSelectedModel) {
		// Returns with no change when the uid is not in the QKO model; otherwise the local z-index
		// is raised, a REPLACE z-index command is queued on the uid's session, and that session is
		// completed through TimedPhotoLock.
		val telestrationModel = TelestrationManager.getInstance().telestrationModelQKO.getTelestrationById(model.uid) ?: return
		// Give the selected QKO the highest zIndex so that it is drawn on top
		telestrationModel.gssZIndex = Int.MAX_VALUE
		TelestrationManager.getInstance().telestrationModelQKO.invalidateOpenGLZIndex()

		val selectedQKOLockManager = HLGssVideoManager.lockManagerQKO
		val selectedQKOLock = selectedQKOLockManager.acquireSession(model.uid)
		val command =
			TelestrationCommandGenerator.updateZIndex(TelestrationType.OVERLAY_IMAGES, model.uid)
		(selectedQKOLock as TelestrationLock).queueCommand(command, TelestrationQueue.OperationType.REPLACE)

		(selectedQKOLockManager.acquireSession(model.uid) as TimedPhotoLock).complete()
	}

	fun dismissQkoSelection() {
		Timber.d("dismissQkoSelection")
		// The session is completed before the uid is cleared, since completeSession needs the uid.
		currentQkoUid?.let { HLGssVideoManager.lockManagerQKO.completeSession(it) }
		currentQkoUid = null

		qkoFrame?.let {
			container.removeView(it)
			qkoFrame = null
		}
	}

	fun onQkoAdded(uid: String, screenRect: Rect) {
		dismissQkoSelection()
		val telestration = TelestrationManager.getInstance().telestrationModelQKO.getTelestrationById(uid)
		if (telestration is ScreenPositionHolder) {
			val model = telestration.getScreenPosition(screenRect)
			if (model != null) {
				onQkoSelected(model)
			}
		}
		// The uid is kept even when no screen position was found and no frame is shown, so a later
		// dismissal still completes its session.
		currentQkoUid = uid
	}

	fun onTouchEvent(event: MotionEvent, screenRect: Rect): Boolean {
		// Only ACTION_DOWN changes the selection; a down on empty space or on another
		// participant's QKO dismisses and returns false so the event is not consumed.
		if (event.actionMasked == MotionEvent.ACTION_DOWN) {
			val hit = TelestrationManager.getInstance().telestrationModelQKO.hitTest(PointF(event.x, event.y), screenRect)
			return if (hit != null && HLGssVideoManager.localParticipant.participantId == hit.owner) {
				AnalyticsEventPoster.postAnalyticsEvent("knowledge_overlay_selected", null, EventBus.getDefault())
				onQkoSelected(hit)
				true
			} else {
				dismissQkoSelection()
				false
			}
		}
		return false
	}

	fun updateQko(screenRect: Rect) {
		currentQkoUid?.let {
			val telestration = TelestrationManager.getInstance().telestrationModelQKO.getTelestrationById(it)

			// Nothing is rebound when there is no selection, no frame, or no screen position for
			// this rect.
			if (telestration is ScreenPositionHolder) {
				val model = telestration.getScreenPosition(screenRect)

				if (model != null) {
					qkoFrame?.let { view ->
						view.bindModel(model)
					}
				}
			}
		}
	}
}
