/*
 * Gives a fragment a scope that survives configuration changes and recreation from saved state.
 * onCreate reads a Serializable key from the saved state, or makes a new one, and passes it to
 * openScope before the base onCreate runs. onSaveInstanceState writes the key back. onDestroy
 * calls closeScope only when the fragment is really going away.
 */
package com.renvevex.lime.hlsdk.message

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import java.io.Serializable
import java.util.UUID

open class BaseScopeFragment(@LayoutRes contentLayout: Int) : Fragment(contentLayout) {

    private var instanceStateSaved = false

    private var openedScopeData: Serializable? = null

    private fun getSavedSessionData(savedInstanceState: Bundle?): Serializable {
        return savedInstanceState?.getSerializable(
            SCOPE_DATA
        ) ?: getScopeData()
    }

    open fun getScopeData(): Serializable {
        return UUID.randomUUID()
    }

    open fun openScope(scopeData: Serializable) {
    }

    open fun closeScope() {
    }

    private fun isRealRemoving(): Boolean {
        // isRemoving can be true even after state was saved. The flag, set on save and cleared in
        // onResume, excludes that case.
        return isRemoving && !instanceStateSaved
    }

    private fun needCloseScope(): Boolean {
        val needCloseScope: Boolean
        // A configuration change keeps the scope open even when the activity is finishing or the
        // fragment is being removed.
        needCloseScope = if (activity?.isChangingConfigurations == true) {
            false
        } else {
            activity?.isFinishing == true || isRealRemoving()
        }
        return needCloseScope
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val scopeData = getSavedSessionData(savedInstanceState)
        openedScopeData = scopeData
        openScope(scopeData)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (needCloseScope()) {
            closeScope()
        }
    }

    override fun onResume() {
        super.onResume()
        instanceStateSaved = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        instanceStateSaved = true
        outState.putSerializable(SCOPE_DATA, openedScopeData ?: getScopeData())
    }

    companion object {
        const val SCOPE_DATA = "scope_data"
    }
}
