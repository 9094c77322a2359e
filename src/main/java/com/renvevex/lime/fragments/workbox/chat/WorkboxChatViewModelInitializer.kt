/*
 * A function object, fit for lazy, that fetches WorkboxChatViewModel from the owner's
 * ViewModelProvider, using the owner's arguments as default saved state.
 */
package com.renvevex.lime.fragments.workbox.chat

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class WorkboxChatViewModelInitializer(
    private val owner: Fragment,
    private val fragment: WorkboxChatFragment
) : () -> WorkboxChatViewModel {

    override fun invoke(): WorkboxChatViewModel {

        return ViewModelProvider(
            owner,
            WorkboxChatViewModelFactory(owner, owner.arguments, fragment)
        ).get(WorkboxChatViewModel::class.java)
    }
}
