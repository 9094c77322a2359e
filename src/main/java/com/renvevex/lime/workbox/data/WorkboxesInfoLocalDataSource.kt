/*
 * Keeps the latest WorkboxesInfo per workspace id in a StateFlow. Each
 * onWorkspaceWorkboxesInfoObtained call publishes a new map with that id's entry added or
 * replaced.
 */
package com.renvevex.lime.workbox.data

import com.renvevex.lime.workbox.WorkboxesInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WorkboxesInfoLocalDataSource {
    private val _workspacesWorkboxesInfo = MutableStateFlow<Map<Int, WorkboxesInfo>>(emptyMap())
    val workspacesWorkboxesInfo: StateFlow<Map<Int, WorkboxesInfo>> = _workspacesWorkboxesInfo.asStateFlow()

    fun onWorkspaceWorkboxesInfoObtained(spaceId: Int, info: WorkboxesInfo) {
        // If the resulting map equals the current one, StateFlow does not re-emit it.
        _workspacesWorkboxesInfo.value = _workspacesWorkboxesInfo.value + (spaceId to info)
    }
}
