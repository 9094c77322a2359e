/*
 * Builds the display state of a secondary in-call action bar (chat, erase, undo, annotation, QKO
 * and edit QKO buttons, plus the current tool and color) from the session state, the local
 * participant and flags supplied by the caller. processState is the entry point: it calls one
 * private builder per button and passes tool and color through unchanged. The erase and undo
 * builders also read the TelestrationManager singleton, so their result depends on what
 * telestration it holds when the call is made, not only on the arguments. Nothing is stored
 * between calls; each call returns a fresh value.
 */
package com.renvevex.lime.hlsdk.controllers.state

import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import com.renvevex.libballyhooj.gss.models.state.TaskFieldType
import com.renvevex.lime.hlsdk.controllers.InCallMenuDialogType
import com.renvevex.lime.hlsdk.controllers.MenuSelectedOption
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager
import com.renvevex.lime.hlsdk.views.TelestrationColor
import com.renvevex.lime.hlsdk.views.Tool

class SecondaryBarStateProcessor {

    /**
     * The defaults leave the annotation, QKO and edit QKO buttons off (second flag false), whereas
     * blankState switches every button on, so a default-constructed value and blankState() are not
     * equal.
     */
    data class SecondaryActionBarUiState(
        val chatButtonUiState: BarButtonUiState = BarButtonUiState(true, true, true),
        val eraseButtonUiState: BarButtonUiState = BarButtonUiState(true, true, true),
        val undoButtonUiState: BarButtonUiState = BarButtonUiState(true, true, true),
        val annotationButtonUiState: BarButtonUiState = BarButtonUiState(true, false, true),
        val qKOButtonUiState: BarButtonUiState = BarButtonUiState(true, false, true),
        val editQKOButtonUiState: BarButtonUiState = BarButtonUiState(true, false, true),
        val annotationTool: Tool? = Tool.PEN,
        val annotationColor: TelestrationColor? = TelestrationColor.RED
    )

    /**
     * Each builder below sets these three flags on its own; several builders hard-code isOn or
     * isExpandedMenuOpen to false.
     */
    data class BarButtonUiState(val isShown: Boolean, val isOn: Boolean, val isExpandedMenuOpen: Boolean)

    companion object Factory {

        fun blankState(): SecondaryActionBarUiState {

            return SecondaryActionBarUiState(
                BarButtonUiState(true, true, true),
                BarButtonUiState(true, true, true),
                BarButtonUiState(true, true, true),
                BarButtonUiState(true, true, true),
                BarButtonUiState(true, true, true),
                BarButtonUiState(true, true, true),
                Tool.PEN,
                TelestrationColor.RED
            )
        }

        /**
         * Each button is computed separately from a subset of the arguments, and the constructor
         * call is positional, so its argument order must match the property order of
         * SecondaryActionBarUiState.
         */
        fun processState(
            gssSessionState: GssSessionState,
            localParticipant: StateParticipant,
            tool: Tool?,
            telestrationColor: TelestrationColor,
            dialogShownType: InCallMenuDialogType?,
            qkoEnabled: Boolean,
            editQkoEnabled: Boolean,
            optionSelected: MenuSelectedOption,
            telestrationEnabled: Boolean
        ): SecondaryActionBarUiState {
            return SecondaryActionBarUiState(
                getChatButtonUiState(gssSessionState, dialogShownType),
                getEraseButtonUiState(gssSessionState, localParticipant),
                getUndoButtonUiState(gssSessionState, localParticipant),
                getAnnotationButtonUiState(gssSessionState, dialogShownType, optionSelected, telestrationEnabled),
                getQKOButtonUiState(gssSessionState, qkoEnabled),
                getEditQKOButtonUiState(editQkoEnabled, optionSelected),
                tool,
                telestrationColor
            )
        }

        private fun isToolSelected(optionSelected: MenuSelectedOption, tool: MenuSelectedOption): Boolean {
            // Plain equality check, used to decide isOn for the annotation and edit QKO buttons.
            return optionSelected == tool
        }

        private fun getChatButtonUiState(
            state: GssSessionState,
            dialogShownType: InCallMenuDialogType?
        ): BarButtonUiState {
            // Visibility follows messagingEnabled, isOn is always false, and the menu counts as
            // open only while the chat dialog is shown; a null dialog type gives false.
            return BarButtonUiState(
                state.messagingEnabled,
                false,
                dialogShownType == InCallMenuDialogType.CHAT
            )
        }

        private fun getAnnotationButtonUiState(
            state: GssSessionState,
            dialogShownType: InCallMenuDialogType?,
            optionSelected: MenuSelectedOption,
            telestrationEnabled: Boolean
        ): BarButtonUiState {
            // Annotation is hidden when there is no task field or when screen sharing, and shown
            // for every other task field type.
            val isShown = when(state.taskFieldType) {
                TaskFieldType.NONE -> false
                TaskFieldType.SCREEN_SHARING -> false
                else -> true
            }

            // Both conditions are needed: if the telestration tool is selected but
            // telestrationEnabled is false, the button shows as off.
            val isOn = isToolSelected(optionSelected, MenuSelectedOption.TELESTRATION_TOOL) && telestrationEnabled
            val isExpandedMenuOpen = dialogShownType == InCallMenuDialogType.ANNOTATION
            return BarButtonUiState(
                isShown,
                isOn,
                isExpandedMenuOpen
            )
        }

        private fun getQKOButtonUiState(state: GssSessionState, qkoEnabled: Boolean): BarButtonUiState {
            // Hidden during screen sharing even when qkoEnabled is true; unlike annotation, it
            // stays visible when the task field type is NONE.
            return BarButtonUiState(
                qkoEnabled && state.taskFieldType != TaskFieldType.SCREEN_SHARING,
                false,
                false
            )
        }

        private fun getEditQKOButtonUiState(editQkoEnabled: Boolean, optionSelected: MenuSelectedOption): BarButtonUiState {
            return BarButtonUiState(
                editQkoEnabled,
                isToolSelected(optionSelected, MenuSelectedOption.EDIT_QKO),
                false
            )
        }

        private fun getEraseButtonUiState(state: GssSessionState, localParticipant: StateParticipant): BarButtonUiState {
            // Erase covers both kinds of drawing while undo covers only annotations. Example: a
            // participant whose role is not face-to-face, with only a QKO telestration present,
            // gets erase shown and undo hidden.
            val isShown = isShowingAnnotations(state, localParticipant) || isShowingQuickKnowledgeSticker(
                state,
                localParticipant
            )
            return BarButtonUiState(
                isShown,
                false,
                false
            )
        }

        private fun getUndoButtonUiState(state: GssSessionState, localParticipant: StateParticipant): BarButtonUiState {
            return BarButtonUiState(isShowingAnnotations(state, localParticipant), false, false)
        }

        private fun isShowingQuickKnowledgeSticker(
            state: GssSessionState,
            localParticipant: StateParticipant
        ): Boolean {
            // A face-to-face local role hides the control whatever the QKO telestration model
            // holds.
            return getRoleType(state, localParticipant) != RoleType.FACE_TO_FACE &&
                    TelestrationManager.getInstance().telestrationModelQKO.hasTelestration()
        }

        private fun isShowingAnnotations(state: GssSessionState, localParticipant: StateParticipant): Boolean {
            // Same role rule as above, but it checks the 2D or AR telestration instead of the QKO
            // model.
            return getRoleType(state, localParticipant) != RoleType.FACE_TO_FACE &&
                    TelestrationManager.getInstance().has2dOrArTelestration()
        }

        private fun getRoleType(
            state: GssSessionState,
            localParticipant: StateParticipant
        ) = state.getLocalRoleType(localParticipant.participantId)
    }
}
