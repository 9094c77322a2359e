package com.renvevex.lime.controllers.container

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Defines a child fragment that is being used in the universal activity container.
 */
abstract class ContainerChildFragment : Fragment() {
    /**
     * This does nothing unless the host is an AppCompatActivity with a support action bar.
     */
    protected fun setupTitle(title: String, clientName: CharSequence? = null) {
        // a null subtitle clears it
        (activity as? AppCompatActivity)?.supportActionBar?.title = title
        (activity as? AppCompatActivity)?.supportActionBar?.subtitle = clientName
    }

    /**
     * With an empty back stack this is the root fragment, so the whole activity closes.
     */
    fun exitFragment() {
        if (requireActivity().supportFragmentManager.backStackEntryCount == 0)
            requireActivity().finish()
        else requireActivity().supportFragmentManager.popBackStack()
    }
}
