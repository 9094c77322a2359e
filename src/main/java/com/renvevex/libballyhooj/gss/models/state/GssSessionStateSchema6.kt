/*
 * Keeps the document-sharing part of the session state on top of the schema 5 state and applies
 * doc_sharing commands to it. applyGssStateCommand lets the parent class try a command first. Only
 * when the parent returns a negative result does a path starting with doc_sharing go to
 * handleDocSharingCommand, which edits the docSharing field and then calls the matching listener
 * method. The read-only properties expose that field, giving -1 or DOC_SHARING_OFF while it is
 * null, and photoLockRequired also reads it.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.text.TextUtils
import android.util.SparseArray
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration
import timber.log.Timber

open class GssSessionStateSchema6 constructor(
  schemaVersion: Int,
  docSharing: DocSharing?,
  stateParticipants: MutableMap<String, StateParticipant>,
  role: Role,
  telestration: Telestration,
  features: MutableList<String>,
  disabledFeatures: MutableList<String>
) : GssSessionStateSchema5(schemaVersion,stateParticipants, role, telestration, features, disabledFeatures) {

  /**
   * Secondary constructor that fixes schemaVersion to 6, while the primary constructor takes the
   * version as a parameter so later schemas can pass their own.
   */
  constructor(
    docSharing: DocSharing?,
    stateParticipants: MutableMap<String, StateParticipant>,
    role: Role,
    telestration: Telestration,
    features: MutableList<String>,
    disabledFeatures: MutableList<String>
  ) : this(6,docSharing, stateParticipants, role, telestration, features, disabledFeatures)
  /**
   * The whole doc-sharing state: a bare doc_sharing command replaces it outright, and the sub-path
   * commands edit it in place.
   */
  @JvmField
  var docSharing: DocSharing? = docSharing

  // Paths look like "doc_sharing", "doc_sharing/mode", "doc_sharing/pages/<page>",
  // "doc_sharing/showing/<participant>" or "doc_sharing/current_page".
  fun handleDocSharingCommand(stateChangedListener: GssSessionStateChangedListener, participantId: String, command: GssStateCommand) {
    val parameters = command.parameters
    // For example, doc_sharing/pages/3 splits into doc_sharing, pages and 3, so dirs[1] picks the
    // branch and dirs[2] holds the page number or participant id.
    val dirs: Array<String> = command.path.split("/").toTypedArray()
    if (dirs.size == 1) {
      val json = parameters as HashMap<String, Any>
      // The old mode is read before the object is replaced so the listener receives the mode that
      // was in force before the change.
      val oldDocSharingMode = docSharing?.mode ?: DocSharingMode.DOC_SHARING_OFF
      docSharing = GssSessionStateDeserializer.parseDocSharing(6, json)
      stateChangedListener.onDocSharingChanged(participantId, oldDocSharingMode)
    } else if (TextUtils.equals(dirs[1], "mode")) {
      val docSharingModeInt = parameters as Int
      var newDocSharingMode: DocSharingMode? = null
      // Integers other than 0, 1 and 2 fall back to off, so a value of 5 acts like 0.
      newDocSharingMode = when (docSharingModeInt) {
        0 -> DocSharingMode.DOC_SHARING_OFF
        1 -> DocSharingMode.NAVIGATION_MODE
        2 -> DocSharingMode.MARKUP_MODE
        else -> DocSharingMode.DOC_SHARING_OFF
      }
      val previousMode = docSharing?.mode ?: DocSharingMode.DOC_SHARING_OFF
      docSharing?.mode = newDocSharingMode
      stateChangedListener.onDocSharingModeChanged(participantId, previousMode)
    } else if (TextUtils.equals(dirs[1], "pages")) {
      // The page number comes from the path and the resource id from the parameter map; a
      // non-numeric path segment makes toInt throw.
      val page = dirs[2].toInt()
      val map = parameters as Map<String, Any?>
      val resourceId = map.get("resource_id") as String
      docSharing?.updatePage(page, resourceId)
      stateChangedListener.onDocSharingPageChanged(participantId, page)
    } else {
      if (TextUtils.equals(dirs[1], "showing")) {
        val participantIdDocSharing = dirs[2]
        when (command.stateOperation) {
          StateOperation.UPDATE -> {
            val value = parameters as Int
            docSharing?.updateShowing(participantIdDocSharing, value)
          }
          StateOperation.DELETE -> {
            docSharing?.removeShowing(participantIdDocSharing);
          }
          else -> {
            Timber.w("Unsupported operation ${command.stateOperation} for doc sharing")
          }
        }
        // The listener is called after every showing command, including one whose operation was
        // only logged as unsupported.
        stateChangedListener.onDocSharingParticipantPageShowingUpdated(participantId, participantIdDocSharing)
      } else if (TextUtils.equals(dirs[1], "current_page")) {
        // -1 stands for no previous page, the same value docSharingCurrentPage returns.
        val previousCurrentPage = docSharing?.currentPage ?: -1
        docSharing?.currentPage = parameters as Int
        stateChangedListener.onDocSharingCurrentPageChanged(participantId, previousCurrentPage)
      }
    }
  }

  override fun applyGssStateCommand(listeners: GssStateChangedListeners, command: MetaDataStateCommand) : Int {
    // A non-negative result means the parent handled the command, so doc sharing is not tried.
    if (super.applyGssStateCommand(listeners, command) >= 0)
      return 0
    val stateCommand = command.command
    val path = stateCommand.path
    if (path.startsWith("doc_sharing")) {
      handleDocSharingCommand(listeners.sessionStateChangedListener, command.participantFrom, stateCommand)
      return 0
    }
    // -1 tells the caller, including a subclass override, that nothing here handled the command.
    return -1;
  }

  override val docSharingCurrentPage: Int
      get() {
    return docSharing?.currentPage ?: -1
  }

  override val docSharingEnabled: Boolean
      get() {
    return features.contains(Feature.DOC_SHARING)
  }

  override val docSharingMode: DocSharingMode
      get() {
    return docSharing?.mode ?: DocSharingMode.DOC_SHARING_OFF
  }

  override val docSharingPages: SparseArray<String>?
      get() {
    return docSharing?.pages
  }

  override val docSharingParticipantPageShowing: Map<String, Int>?
      get() {
    return docSharing?.participantPageShowing
  }

  override val docSharingPresenterParticipantId: String?
      get() {
    return docSharing?.presenterParticipantId
  }

  override val docSharingTotalPages: Int
      get() {
    return docSharing?.totalPages ?: -1
  }

  override val docSharingUuid: String?
      get() {
    return docSharing?.uuid
  }

  override val photoLockRequired: Boolean
    get() {
      // Any doc-sharing mode other than off requires the photo lock while the feature is enabled;
      // otherwise the parent decides.
      if (features.contains(Feature.DOC_SHARING)) {
        if (docSharing?.mode != DocSharingMode.DOC_SHARING_OFF)
          return true
      }
      return super.photoLockRequired
    }
}
