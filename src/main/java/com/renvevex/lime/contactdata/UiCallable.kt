package com.renvevex.lime.contactdata

import com.renvevex.libballyhooj.model.Callable

/**
 * A data class that represents a {@link Callable} in a form that holds more contextual data about
 * the contact which can be useful for the UI.
 */
data class UiCallable(
        val callable: Callable<*>,

        /**
         * How the UI should behave based on the state of the contact/callable
         */
        val shouldShowActionMessage: Boolean,
        val shouldShowActionInvite: Boolean,
        val shouldShowActionVideo: Boolean,
        val shouldShowActionAudio: Boolean,
        var selected: Boolean,
        var expanded: Boolean,

        /**
         * Callbacks that the UI uses to inform us when something has changed (either in the UI or the
         * underlying data that is reflected in the UI)
         */
        val onFavoriteIconClicked: () -> Unit,
        val onInviteIconClicked: () -> Unit,
        val onVideoCallIconClicked: () -> Unit,
        val onAudioCallIconClicked: () -> Unit,
        val onMessageIconClicked: () -> Unit,
        val onItemClicked: (UiCallable) -> Unit,
        val onItemLongClicked: (UiCallable) -> Boolean,
        val onGroupClicked: () -> Unit,
        val onGroupLongClicked: () -> Boolean,

        val isVisible: Boolean
)
